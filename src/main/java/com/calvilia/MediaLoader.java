/*
 * Loads and starts one media entry away from the UI thread. The constructor builds a file URI, and
 * run() closes any player the PlayerScreen holds, then creates and realizes a new one and writes
 * it back into the screen's public player, videoControl and volumeControl fields. Kind 2 entries
 * start through setupVideo() and all other kinds through triggerRestart(). The screen is then
 * registered for player events, the saved volume is applied and a new progress thread is started.
 */
package com.calvilia;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Background thread that closes the current player, then plays a new audio or video file.
 */
final class MediaLoader extends Thread
{
    private PlayerScreen screen;            
       
    private String uri;
    
    /**
     * Construct a new <code>MediaLoader</code>  instance.
     *
     * @param playerScreen the player screen
     * @param uri media query string uri.
     */
    public MediaLoader(PlayerScreen playerScreen, String uri)
    {
        this.screen = playerScreen;
                
        if (uri.startsWith("file://")) {
            this.uri = uri;
        } else {
            StringBuffer sb = new StringBuffer("file://");
            sb.append(uri);
            this.uri = sb.toString();
        }
        System.out.println(this.uri);
    }

    public final void run()
    {
        // Cleared first, so isPlaying reports false for the whole switch; it becomes true again
        // only after the new player is wired up, and stays false if loading throws.
        PlayerScreen.setPlaying(screen, false);
        
        try {            
            // closed running, open or suspended player
            if ((screen.player != null) && (screen.player.getState() != Player.CLOSED)) {
                // The old video is hidden and its control dropped before the player closes;
                // setupVideo fetches a fresh control from the new player.
                if (screen.videoControl != null) {
                    screen.videoControl.setVisible(false);
                    screen.videoControl = null;
                }
                screen.player.stop();
                screen.player.close();
                screen.player = null;
                                
                PlayerScreen.setProgress(screen, 0);
            }

            // create media player
            screen.player = Manager.createPlayer(uri);
            screen.player.realize();
           
            if (screen.player != null) {
                // getDuration reports microseconds. Dividing by the screen width times 1000 stores
                // milliseconds per progress pixel, e.g. 240,000,000 µs on a 240-pixel screen gives
                // 1000.
                long duration = screen.player.getDuration();
             
                PlayerScreen.setDuration(screen, duration / (PlayerScreen.getScreenWidth(screen) * 1000));
                if (PlayerScreen.getCurrentItem(screen).kind == 2) {    
                    screen.setupVideo();
                } else {
                    PlayerScreen.triggerRestart(screen);
                }

                // From here on, END_OF_MEDIA and CLOSED events reach playerUpdate, which clears
                // the screen's player so the next play reloads.
                screen.player.addPlayerListener(screen);
                // Volume control
                
                screen.volumeControl = (VolumeControl)screen.player.getControl(
                        screen.volumeControlName);
                if (screen.volumeControl != null) {                                       
                    screen.volumeControl.setLevel(PlayerScreen.getVolume(screen));              
                }
                
                PlayerScreen.setPlaying(screen, true);

                // start progress thread
                screen.progressThread = new MenuItem(screen);
                screen.progressThread.start();
                
            }
        } catch (IOException e) {
            System.out.println("IOException");
            e.printStackTrace();
        } catch (MediaException e) {
            System.out.println("mdeiaException");
            e.printStackTrace();
        }
        screen.canvas.setFullScreenMode(true); // 加此句表明刷新后处于全屏状态
       
    }  
    
}
