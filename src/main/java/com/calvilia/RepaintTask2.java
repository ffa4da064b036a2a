package com.calvilia;

import java.util.TimerTask;

/**
 * Timer task that clears the menu's applied flag and repaints.
 */
final class RepaintTask2 extends TimerTask
{
    /** The associated menu. */
    private PersonalizeMenu owner;
    
    /**
     * Creates the task for the given menu.
     *
     * @param menu the associated menu.
     */
    RepaintTask2(PersonalizeMenu menu)
    {
        this.owner = menu;
    }
    
    /**
     * Clears the applied flag and repaints the main canvas.
     */
    public final void run()
    {
        
        // Clears the menu's applied flag before repainting, so the repaint draws the cleared
        // state.
        PersonalizeMenu.clearWallpaperNotice(owner, false);
        owner.canvas.repaint();
            
    }
    
}
