/*
 * Plays the game's intro tune and sound effects, choosing a backend once at construction: a MIDI
 * Player for the intro where the platform allows it, and Nokia Sound objects built from the
 * TSndData byte rows. initSound reads the platform property to set gain and decide whether MIDI is
 * tried, then rewrites the public sound-id fields into indexes of the tone array. Callers should
 * therefore pass those fields, not literal numbers, and only after a NokiaSound exists. playSound
 * and stopSound route each id to the active backend and swallow every exception.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class NokiaSound {
  Sound[] sndPlayer;

  Player[] wavPlayer;

  Player midPlayer;

  boolean bMute = false;

  boolean bSupportMid;

  boolean bSupportXWav;

  boolean bSupportOtt = true;

  int curSndIdx;

  int curPriority;

  /**
   * Platform substrings; a match makes initSound give each tone a gain of 120 instead of 200.
   */
  public static final String TLoudPhone[] = { "3650", "6630" };

  /**
   * Platform substrings for which both WAV and MIDI are turned off, leaving only the tone backend.
   */
  public static final String TNoWavePhone[] = { "7650" };

  public static final int TWavFileSize[] = { 4364, 4188, 3108, 4604, 5148, 5004, 3146 };

  public static final byte TSndData[][] = {
    { 2, 74, 58, 64, 4, 0, 11, 28, (byte) 0x82, 116, 73, (byte) 0xba, 0, 0 },

    { 
      2, 74, 58, 64, 4, 0, 27, 28, (byte) 0x82, (byte) 0xf4, 81, 90,
      (byte) 0xa0, (byte) 0xbc, 20, 86, (byte) 0x88, 47, 69, 21,
      (byte) 0xa0, 0
    },

    { 
      2, 74, 58, 64, 4, 0, 23, 28, (byte) 0xa3, 20, 65,
      (byte) 0xaa, 40, (byte) 0xd4, 16, 82, (byte) 0x89, 57, 0, 0
    },

    { 2, 74, 58, 64, 4, 0, 15, 28, (byte) 0xb3, 84, 65, (byte) 0xaa, 44,
      (byte) 0xcd, 0, 0 },

    { 
      2, 74, 58, 64, 4, 0, 83, 26, (byte) 0x83, 80, 33, 3, (byte) 0x90,
      33, 4, (byte) 0x91, (byte) 0x81, 8, 19, (byte) 0x81, 8, 17, (byte) 0x81,
      8, 32, (byte) 0xe4, 8, 65, 36, 96, 66, 8, 57, 2, 16, 53, 2, 16,
      57, 2, 16, 73, 24, 16, (byte) 0x81, 56, 16, (byte) 0x81,
      24, 16, (byte) 0x82, 14, 64, (byte) 0x84, 18, 70, 4, 32,
      (byte) 0x83, (byte) 0x90, 0
    }
  };

  /**
   * These ids are static and mutable: initSound overwrites them with indexes into the five-slot
   * tone array, so several ids share one tone, e.g. CLICK, ATTACK and ATTACK_SUCCESS all become 0.
   */
  public static int CLICK = 0;

  public static int EVENT = 1;

  public static int ATTACK = 2;

  public static int ATTACK_SUCCESS = 3;

  public static int LEVELUP = 4;

  public static int STONE = 5;

  public static int EQUIP = 6;

  public static int INTRO = 7;

  public NokiaSound() {
    curSndIdx = 0;
    curPriority = 100;
    bSupportXWav = true;
    bSupportMid = true;

    initSound();
  }

  public void initSound() {
    String sPlatform;
    boolean bLoud = false;
    curSndIdx = 1;
    curPriority = 100;

    try {
      // A null property skips both platform checks, so the defaults stand: normal gain, MIDI still
      // tried.
      if ((sPlatform = System.getProperty("microedition.platform")) != null) {
        for (int i = 0; i < TLoudPhone.length; i++ )
          if (sPlatform.indexOf(TLoudPhone[i]) != -1)
            bLoud = true;

        for (int i = 0; i < TNoWavePhone.length; i++ )
          if (sPlatform.indexOf(TNoWavePhone[i]) != -1) {
            bSupportXWav = false;
            bSupportMid = false;
          }
      }
    } catch (Exception e) {
    }

    // WAV playback is disabled on every device
    bSupportXWav = false;

    if (bSupportMid) {
      try {
        // A loop count of 1 plays the intro once per start.
        midPlayer = Manager.createPlayer(getClass().getResourceAsStream("/intro.snd"), "audio/midi");

        if (midPlayer == null) {
          bSupportMid = false;
        } else
          midPlayer.setLoopCount(1);
      } catch (Exception e) {
        midPlayer = null;
        bSupportMid = false;
      }
    }

    if (bSupportXWav) {
      try {
        wavPlayer = new Player[8];
        InputStream in;

        for (int i = 0; i < 7; i++ ) {
          in = getClass().getResourceAsStream("/sound" + i + ".snd");

          wavPlayer[i] = Manager.createPlayer(in, "audio/x-wav");

          if (wavPlayer[i] == null) {
            bSupportXWav = false;
            break;
          }

          wavPlayer[i].setLoopCount(1);
        }

        if (bSupportMid) {
          return;

        } else {
          sndPlayer = new Sound[8];

          sndPlayer[7] = new Sound(TSndData[4], 1);

          if (sndPlayer[7] != null) {
            if (bLoud == true) {
              sndPlayer[7].setGain(120);
            } else
              sndPlayer[7].setGain(200);
          }

          return;
        }

      } catch (Exception e) {
        bSupportXWav = false;
      }
    }
    if (bSupportOtt) {
      // Map the sound ids onto the five OTT tones
      INTRO = 4;
      CLICK = 0;
      EVENT = 1;
      ATTACK = 0;
      ATTACK_SUCCESS = 0;
      LEVELUP = 2;
      STONE = 3;
      EQUIP = 3;

      try {
        sndPlayer = new Sound[5];

        // One Sound per TSndData row; an exception on any row clears bSupportOtt, so INTRO then
        // has no tone fallback.
        for (int i = 0; i < sndPlayer.length; i++ ) {
          sndPlayer[i] = new Sound(TSndData[i], 1);

          if (sndPlayer[i] != null) {
            if (bLoud == true) {
              sndPlayer[i].setGain(120);
            } else
              sndPlayer[i].setGain(200);
          }
        }

        bSupportXWav = false;
        return;
      } catch (Exception e) {
        bSupportOtt = false;
      }
    }
  }

  /**
   * A smaller priority number wins in the WAV branch: with a sound at priority 2 playing, a
   * request at 5 is ignored, while a request at 1 stops it and starts the new one.
   */
  public void playSound(int sndIdx, int priority) {
    if (bMute == true)
      return;

    try {
      // With MIDI the intro uses midPlayer; otherwise it plays the tone at index INTRO, which
      // initSound has set to 4.
      if (sndIdx == INTRO) {
        if (bSupportMid) {
          if (midPlayer != null)
            midPlayer.start();
          return;
        } else if (bSupportOtt) {
          if (sndPlayer[INTRO] != null)
            sndPlayer[INTRO].play(1);
        }
        return;
      } else if (bSupportXWav) {
        if (wavPlayer[sndIdx] != null) {
          if (wavPlayer[curSndIdx].getState() == Player.STARTED) {
            if (curPriority < priority)
              return;

            if (curSndIdx != sndIdx)
              wavPlayer[curSndIdx].stop();
          }

          if (wavPlayer[sndIdx].getState() != Player.STARTED)
            wavPlayer[sndIdx].start();
        }
      } else if (sndPlayer[sndIdx] != null)
        sndPlayer[sndIdx].play(1);

      // Recorded on the tone path too, so the WAV branch's priority check always compares against
      // the last request that got here.
      curSndIdx = sndIdx;
      curPriority = priority;
    } catch (Exception e) {
    }
  }

  public void stopSound(int sndIdx) {
    // Resetting to 100 lets the next request of any priority below 100 take over.
    curPriority = 100;

    try {
      if (sndIdx == INTRO) {
        if (bSupportMid) {
          if (midPlayer != null) {
            midPlayer.stop();
            // The player is closed and dropped while bSupportMid stays true, so a later
            // playSound(INTRO) finds midPlayer null and plays nothing.
            midPlayer.close();
            midPlayer = null;
          }
        } else if (bSupportOtt) {
          if (sndPlayer[INTRO] != null)
            sndPlayer[INTRO].stop();
        }
      } else if (bSupportXWav) {
        if (wavPlayer[sndIdx] != null)
          wavPlayer[sndIdx].stop();
      } else if (sndPlayer[sndIdx] != null)
        sndPlayer[sndIdx].stop();
    } catch (Exception e) {
    }
  }

  /**
   * Muting only blocks new plays; sounds already started keep going until stopSound.
   */
  public void setMute(boolean bTmp) {
    bMute = bTmp;
  }
}
