/*
 * Plays MIDI tracks loaded as resources named after trackNames, one Player per track, with a
 * VolumeControl each. The constructor probes MIDI on the last track, then realizes every track and
 * registers this object as their listener. playTrack switches the single current track by stopping
 * every player first, and device availability events turn playback off or on through enabled and
 * soundOn. Failures are printed or swallowed per track, so a missing resource leaves a null slot
 * and the other tracks keep working.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
    private Player[] players;
    private VolumeControl[] volumeControls;
    private boolean soundOn;
    /**
     * Set when the probe cycle fails. Stopping then skips deallocate and only calls stop.
     */
    private boolean midiFailed;
    private Player probePlayer; 
    
    /**
     * The track last started, or -1 after stopTrack.
     */
    public int currentTrack = 0;
    public boolean enabled = false;

    public String[] trackNames = {
        "Intro", "Background", "MissionAccomplished", "GameOver", "Whistle",
        "Ultimate", "Defense", "BonusItem", "End"
    };

    public InputStream stream;
    public int trackCount = trackNames.length;

    public SoundPlayer() {
        loadPlayers();
        enabled = true;
        soundOn = true;
    }

    private void loadPlayers() {
        players = new Player[trackCount];
        volumeControls = new VolumeControl[trackCount];

        // Check if MIDI format is supported using last track
        try {
            // The probe runs realize, prefetch, deallocate and prefetch again; any exception marks
            // MIDI as unreliable for deallocation.
            stream = getClass().getResourceAsStream("/" + trackNames[trackCount - 1]);
            probePlayer = Manager.createPlayer(stream, "audio/midi");
            probePlayer.realize();
            probePlayer.prefetch();
            probePlayer.deallocate(); 
            probePlayer.prefetch();
            midiFailed = false;
        } catch (Exception e) {
            midiFailed = true;
        }
        try {
        	// The probe player is closed and dropped, so only the per-track players stay
        	// allocated.
        	if (probePlayer!=null) {
        		probePlayer.close();
        		probePlayer=null;
        	}
        } catch (Exception e) {
        	System.out.println("Error tmp set null");
        }

        for (int i = 0; i < trackCount; i++) {
            try {
                stream = getClass().getResourceAsStream("/" + trackNames[i]);
                // A failed creation leaves players[i] null. The listener step is skipped for it,
                // and the getControl call then throws and is caught, leaving the volume slot null.
                players[i] = Manager.createPlayer(stream, "audio/midi");

                if (players[i] != null) {
                    players[i].realize();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (players[i] != null) {
                players[i].addPlayerListener(this);
            }

            try {
                volumeControls[i] = (VolumeControl) players[i].getControl("VolumeControl");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
        	
        	// The first track is prefetched ahead of time with a single play.
        	if (players[0] != null) {
                players[0].prefetch();
                players[0].setLoopCount(1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * VolumeControl levels run from 0 to 100. A missing control or a bad index is caught and
     * printed.
     */
    private void setVolume(int track, int level) {
        try {
            volumeControls[track].setLevel(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  
    public final void stopTrack(int track) {
        if (players[track] != null) {
            try {
                players[track].stop();
                // Stopping always happens, but resources are released only when the probe showed
                // that deallocate and prefetch again work.
                if (!midiFailed) {
                    players[track].deallocate();
                }
            } 
            catch (Exception e) {
                // If stop or deallocate throws, stop is retried once. currentTrack is cleared
                // either way.
                try
                { 
                	players[track].stop();
                } 
                catch (Exception ex) { ex.printStackTrace(); }
                
            }
            currentTrack = -1;
        }
    }

    private void stopAll() {
        // Each player is stopped in its own try, so a null or failing slot does not stop the rest
        // of the loop.
        for (int i = 0; i < trackCount; i++) {
            try {
                players[i].stop();
                if (!midiFailed) {
                    players[i].deallocate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void playTrack(int track, int volume, int loop) {
        setVolume(track, volume);

        try {
            // The loop count is changed only on a player that is not playing, because MMAPI
            // rejects setLoopCount while STARTED. Per MMAPI, -1 loops forever.
            if (players[track].getState() != Player.STARTED) {
                players[track].setLoopCount(loop);
            }

            if (players[track] != null && enabled && soundOn) {
                try {
                    // Switching tracks stops every player, so only one track sounds at a time.
                    // Replaying the current track leaves it running.
                    if (track != currentTrack) {
                        stopAll();
                    }

                    currentTrack = track;
                               
                    players[track].prefetch();
                    players[track].start();
                     
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a failed start, prefetch and start are tried once more.
                    try {
                    	players[track].prefetch();
                    	currentTrack = track;
                        players[track].start();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void playerUpdate(Player player, String event, Object value) {
        // Both flags are switched together, so playTrack stays silent while the audio device is
        // taken and resumes when it returns.
        if (event == PlayerListener.DEVICE_UNAVAILABLE) {
            enabled = false;
            soundOn = false;
        } else if (event == PlayerListener.DEVICE_AVAILABLE) {
            enabled = true;
            soundOn = true;
        }
    }
}
