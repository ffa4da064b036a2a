/*
 * Media player screen. paint() draws the playlist panel, the transport and volume controls and the
 * progress bar, and hit-tests the pointer sprite to record one pending action code; applyState()
 * then carries that action out. Loading runs on MediaLoader threads, which write the new player
 * back into this screen and call the package-level static accessors at the end. playerUpdate()
 * clears the player when media ends or closes. Playlist entries are MenuItem objects; each keeps a
 * recordId in the "VComputer" record store, so removing or clearing entries also deletes their
 * records.
 */
package com.calvilia;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class PlayerScreen extends BaseMenu implements CommandListener, PlayerListener
{
    
    private Image logoImage = null;
        
    private Image downArrowImage = null;
                        
    
    private int listHeight;
        
    private int topOffset;
        
    /**
     * Action chosen by the last paint() that reached hit-testing: 1 exit, 2 play, 3 stop, 4 pause,
     * 5 volume up, 6 collapse list, 7 add, 8 remove, 9 clear, 10 expand list, 11 volume down, 20
     * switch to mode 0, and 0 for row selection in the default branch.
     */
    private int pendingAction = 0;
        
    /**
     * Set when the pointer is over a list row and cleared when it is over no control; the default
     * branch of applyState() consumes it and clears it.
     */
    private boolean switchPending = false;
        
    /**
     * MenuItem entries in display order. addItem keeps the paths unique.
     */
    private Vector playlist = new Vector();
        
    private int panelWidth = 70;
        
    /**
     * Graphics from the latest paint(). drawTip draws with it, so tips can only be drawn after
     * paint has stored it.
     */
    private Graphics graphics;
    
    /**
     * True while the left playlist panel is shown. Collapsing it while a video plays also switches
     * the video to full screen.
     */
    private boolean listExpanded = true;
        
    private int charWidth = AppUtil.smallFont.stringWidth("字");
        
    /**
     * Computed at construction from panelWidth, which is initialized above it, so it uses 70.
     */
    int maxChars = panelWidth / charWidth;
        
    int lineHeight = 14;
        
    public Player player = null;
        
    public VolumeControl volumeControl = null;
    
    public String volumeControlName = "VolumeControl";
    
    /**
     * Index of the entry that is loaded or playing; setupVideo and restartPlayer mark that row as
     * selected.
     */
    private int currentIndex = 0;
        
    /**
     * Used only to get the Display on which error alerts are shown.
     */
    private VComputer displayOwner;
        
    /**
     * Entry being played, or about to be played. Its kind decides video handling, where 2 means
     * video.
     */
    private MenuItem currentItem = null;
    
    /**
     * Row the pointer was last over, recorded by paint for the default branch of applyState.
     */
    private int pendingIndex = 0;   
    
    /**
     * Highlighted row. Play, remove and the default branch act on it.
     */
    private int selectedIndex = 0;   
    
    public VideoControl videoControl = null;
        
    private int screenWidth;
    
    private Image volumeIcon = null;
    
    /**
     * Width in pixels of the filled part of the progress bar; it is reset to 0 when a player
     * stops, ends or is replaced.
     */
    private int progress = 0;
    
    /**
     * Milliseconds per progress pixel, as MediaLoader computes it, not the total length.
     */
    private long duration;
        
    private boolean playing = false;

    /** The progress thread started last; an older one stops at its next step. */
    MenuItem progressThread = null;
        
    private Sprite stopSprite;   
    
    private Sprite playSprite;       
    
    private Sprite expandSprite;   
    
    private Sprite collapseSprite;  
    
    private Sprite addSprite;   
    
    private Sprite removeSprite;    
    
    private Sprite clearSprite;  
    
    private Sprite volumeUpSprite;  
    
    private Sprite volumeDownSprite;    
    
    private Command fullscreenCommand = new Command("退出全屏",Command.SCREEN, 1);
    
    /**
     * Set while a video is shown full screen. paint then only blanks the screen until the exit
     * command clears it.
     */
    private boolean inFullScreen = false;   
    
    /**
     * Volume level kept between players within 0..100, changed in steps of 5 and applied to each
     * new player by MediaLoader.
     */
    private int volume = 60;    
        
    public PlayerScreen(ImageResources imagesRes, MainCanvas mainCanvas, VComputer midlet, AppConfig configuration) 
    {
        super("播放器",imagesRes, mainCanvas, configuration);
        displayOwner = midlet;
        
        Image stopIcon = null;  
        Image playIcon = null;   
        Image scrollSprImg = null;  //滚动栏精灵图
        Image scrollCollapseSprImg = null; //滚动栏折叠精灵图
        Image plusSprImg = null; // 加号精灵图
        Image reduceSprImg = null;    //减号精灵图
        Image removeSprImg = null;   // 删除精灵图
        Image volumeUpImg=null;  //音量增加精灵图
        Image volumeDownImg=null;   //音量减少精灵图

        try {
            logoImage = Image.createImage("/wmp-logo.png");
            volumeIcon = Image.createImage("/volume.png");
            
            stopIcon = Image.createImage("/wmp-stop.png");
            playIcon = Image.createImage("/wmp-play.png");
            
            downArrowImage = Image.createImage("/wmp-down.png");
            
            scrollSprImg = Image.createImage("/wrap.png");
            scrollCollapseSprImg = Image.createImage("/unwrap.png");
            
            plusSprImg = Image.createImage("/add.png");
            reduceSprImg = Image.createImage("/reduce.png");
            removeSprImg = Image.createImage("/remove.png");
            volumeUpImg=Image.createImage("/soundAdd.png");
            volumeDownImg=Image.createImage("/soundReduce.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 40 pixels are reserved for the bottom control bar and 18 for the top bar, so a
        // 320-pixel-high screen gives a 262-pixel list area.
        listHeight = super.height - 40 - 18;
        screenWidth = super.width;
        topOffset = 18;
        
        playSprite = new Sprite(playIcon);
        playSprite.setPosition(18, super.height - 39);
        
        stopSprite = new Sprite(stopIcon);
        stopSprite.setPosition(46, super.height - 39);
        
        expandSprite = new Sprite(scrollSprImg);
        // Both panel toggles are centred vertically in the list area. The collapse toggle sits at
        // the panel's right edge.
        expandSprite.setPosition(1, topOffset + (listHeight - expandSprite.getHeight()) / 2);
        
        collapseSprite = new Sprite(scrollCollapseSprImg);
        collapseSprite.setPosition(panelWidth - 1, topOffset + (listHeight - expandSprite.getHeight()) / 2);
        
        addSprite = new Sprite(plusSprImg);
        addSprite.setPosition(2, topOffset + 2);
        
        removeSprite = new Sprite(reduceSprImg);
        removeSprite.setPosition(25, topOffset + 2);
        
        clearSprite = new Sprite(removeSprImg);
        clearSprite.setPosition(48, topOffset + 2);
        
        volumeUpSprite = new Sprite(volumeUpImg);
        volumeDownSprite = new Sprite(volumeDownImg);
        volumeUpSprite.setPosition(super.width - 45, super.height - 36);
        volumeDownSprite.setPosition(super.width - 25, super.height - 36);
    }


    public final void commandAction(Command command, Displayable disp)
    {

        // Leaves video full screen, which case 6 of applyState entered. It restores the windowed
        // size and position, removes its own command and reopens the panel.
        if (command == fullscreenCommand) {
            if (currentItem != null) {
                 if (currentItem.kind == 2 && videoControl != null) { // 视频
                
                    videoControl.setVisible(false);
                    int videoWidth = videoControl.getDisplayWidth();
                    int videoHeight = videoControl.getDisplayHeight();
                    try {
                        videoControl.setDisplayFullScreen(false);
                        // A video narrower than width - panelWidth + 10 keeps its native size.
                        // Otherwise it gets a fixed box: on a 240-wide screen, 176 is kept, while
                        // 320 becomes 230 by height - 120.
                        if (super.width-panelWidth+10>videoWidth)
                            videoControl.setDisplaySize(videoWidth, videoHeight);   
                        else
                        {
                            int tempWidth=super.width-panelWidth+60;  
                            int tempHeight=super.height-120;
                            videoControl.setDisplaySize(tempWidth,tempHeight);
                        }                
                    } catch (MediaException e) {
                        e.printStackTrace();
                    }
                    videoControl.setVisible(true);
                    // The video is placed just right of the panel and below the top bar.
                    videoControl.setDisplayLocation(panelWidth + 4, 25);
                }
            }
            canvas.removeCommand(fullscreenCommand);
            inFullScreen = false;
            listExpanded = true;
            canvas.setFullScreenMode(true);
        }
    }
    
  
        
    public final void paint(Graphics graphics, Sprite pointer)
    {
            
        
        int savedColor = graphics.getColor();
                
        // In full-screen video mode only a black background is drawn. Hit-testing is skipped too,
        // so pendingAction keeps the value from the last full paint.
        if (inFullScreen) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, super.width, super.height);  
            graphics.setColor(savedColor);
            return;
        }

      
        super.drawScreen(graphics);
               
        this.graphics = graphics;
       
        graphics.setColor(0);
        graphics.fillRect(0, topOffset, super.width, listHeight);

        if(listExpanded)
        {        
        
            graphics.setColor(0, 8, 22);
            graphics.fillRect(0, topOffset, panelWidth, listHeight);

          
            graphics.setColor(0, 20, 60);
            graphics.fillRect(panelWidth, topOffset, 2, topOffset + listHeight);
            
           
            
            // The logo is centred in the area right of the panel, (width + panelWidth) / 2,
            // instead of in the whole screen.
            graphics.drawImage(logoImage,(super.width+panelWidth)/2, super.height / 2,
                                   Graphics.HCENTER | Graphics.VCENTER);
            addSprite.paint(graphics);
            removeSprite.paint(graphics);
            clearSprite.paint(graphics);
            collapseSprite.paint(graphics);
            
            
            int itemCount;
            if ((itemCount = playlist.size()) > 0) {
        
            
            int itemY = topOffset + 20;  
           
           
                for (int i = 0; i < itemCount; i++) {
              
                    MenuItem item = (MenuItem)playlist.elementAt(i);
                                                           
                    // Rows start 20 pixels below the list top, under the add, remove and clear
                    // buttons, with an 18-pixel pitch. The hit tests later in this paint use these
                    // positions.
                    item.setPos(2, itemY + (i * 18)); // 每项间距18
               
                    item.drawItem(graphics); 
                 
            }
        }
         }  
        else
        {   
             // 面板没有打开
            graphics.setColor(0, 20, 60);    
            
             
            graphics.fillRect(0, topOffset , 2, topOffset + listHeight);             
            graphics.drawImage(logoImage, super.width / 2, super.height / 2,
                               Graphics.HCENTER | Graphics.VCENTER);
            
          
            expandSprite.paint(graphics);
        }
       
        graphics.drawImage(downArrowImage, 0, super.height - 40, Graphics.LEFT | Graphics.TOP);
        playSprite.paint(graphics);
        stopSprite.paint(graphics);
                
        
        graphics.setColor(3882043);
        graphics.drawLine(0, super.height - 44, screenWidth, super.height - 44);
        graphics.drawLine(0, super.height - 40, screenWidth, super.height - 40);

       
        if (player != null) {
            graphics.setColor(1928658);
            graphics.fillRect(0, super.height - 43, progress, 2);
        }
        
    
        graphics.drawImage(volumeIcon, super.width - 60, super.height - 37, 0);
        volumeUpSprite.paint(graphics);
        volumeDownSprite.paint(graphics);
        
       
        graphics.setColor(savedColor);
             
                 
        // While the status bar overlay is open, the controls are drawn but not hit-tested.
        if (super.statusBar.isOverlayVisible())
        {
            return;
        }

      
        // Exit and minimize are checked first and return at once, so no tip or other action can
        // replace them.
        if (super.exitIcon.collidesWith(pointer, true))
        {
            super.exitIcon.setFrame(1);
            pendingAction = 1;
            return;
        }

        super.exitIcon.setFrame(0);
        
        
        if (super.minimizeIcon.collidesWith(pointer, true))
        {
            super.minimizeIcon.setFrame(1);
            pendingAction = 20;
            return;
        }
        
        super.minimizeIcon.setFrame(0);
        
        //展开列表按钮
        if (expandSprite.collidesWith(pointer, true) && !listExpanded) {
            pendingAction = 10;
            this.drawTip("展开列表", pointer);

        } else if (listExpanded) {
               
            
            if(collapseSprite.collidesWith(pointer, true))
            {
                pendingAction = 6;
                this.drawTip("关闭列表", pointer);
            }
            
            else if(addSprite.collidesWith(pointer, true))
            {
                pendingAction = 7;
                this.drawTip("添加到列表", pointer);
            
            }
            
            else if(removeSprite.collidesWith(pointer, true))
            {
                pendingAction = 8;
                 this.drawTip("从列表删除", pointer);
            }
            
            else if(clearSprite.collidesWith(pointer, true))
            {
                pendingAction = 9;
                this.drawTip("清空列表", pointer);
            }
            
            else
            {
                // The reset comes before the row loop, so a row under the pointer sets
                // switchPending again just below.
                pendingAction = 0;
                switchPending = false;
            }
            
            int itemCount = playlist.size();
            for (int i = 0; i < itemCount; i++) {
                MenuItem item = (MenuItem)playlist.elementAt(i);
                     
                
                // hitTest(Sprite栏目精灵)
                if (item.hitTest(pointer)) {
               
                    MenuItem.setPressed(item, true);
                  
                    // With switchPending, a first click on another row moves the highlight, and a
                    // click on the highlighted row plays it; see the default branch of applyState.
                    pendingIndex = i;
                 
                    switchPending = true;
                                     
                    // Only rows whose label was shortened to fit the panel show their full label
                    // as a tip.
                    if (item.truncated)
                    {
                        drawTip(MenuItem.getLabel(item), pointer);
                    }
                } else { 
                    MenuItem.setPressed(item, false);
                }
            }
        } else {
            pendingAction = 0;
            switchPending = false;
        }
        
        
        if (playSprite.collidesWith(pointer, true)) {

            // The tip shows pause while the player is STARTED and play otherwise; with no player,
            // play loads the selected row.
            Player shown = player;
            if ((shown != null) && (currentItem != null)) {
                if (shown.getState() == Player.STARTED) {                   
                    pendingAction = 4;
                    drawTip("暂停", pointer);
                } else {  
                    pendingAction = 2;
                    drawTip("播放", pointer);
                }
            } else {
                pendingAction = 2;
                drawTip("播放", pointer);
            }
        } else if (stopSprite.collidesWith(pointer, true)) {
            pendingAction = 3;
            drawTip("停止", pointer);
        }
                                
        // The volume buttons are tested last, so over them they win over every earlier assignment.
        if (volumeUpSprite.collidesWith(pointer, true)) {
            pendingAction = 5;
            drawTip("加", pointer); 
        } else if (volumeDownSprite.collidesWith(pointer, true)) {
            pendingAction = 11;
            drawTip("减", pointer);
        }
    }

    

    public final void applyState()
    {
        switch (pendingAction) {
        case 1: /* return to main screen */
            // The player is stopped and closed but the field is not cleared, so a later play goes
            // to the resume path with that player.
            super.active = false;
            if (player != null) {
                try {
                    player.stop();
                    player.close();  // 关闭播放器释放资源
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
            super.canvas.setMode(0);
            canvas.setFullScreenMode(true);
                        
            canvas.repaint();
            break;
        // An existing player is resumed. Without one, the highlighted entry is loaded on a
        // MediaLoader thread. The resume path returns, so it skips the full-screen call and the
        // repaint at the end.
        case 2: /* play */
            System.out.println((player == null));
            if (player != null) {
                try {
                    player.start();
                    playing = true;
                    // A new progress thread is started on every resume and replaces the last one.
                    progressThread = new MenuItem(this);
                    progressThread.start();
                    System.out.println("resumPlay !");
                    return;
                } catch (MediaException e) {
                    e.printStackTrace();
                    return;
                }
            } else if (playlist.size() > 0) {
                if (currentItem == null) {
                    currentItem = (MenuItem)playlist.elementAt(selectedIndex);
                }
                currentIndex = selectedIndex;
                if ((currentItem.kind == 1) && (videoControl != null) && (player != null)) {
                    try {
                        player.stop();
                    } catch (MediaException e) {
                        e.printStackTrace();
                    }
                    videoControl.setVisible(false);
                }
                // Reread from the list, so the highlighted row is played even when currentItem
                // pointed at another entry.
                currentItem = (MenuItem)playlist.elementAt(currentIndex);
                MediaLoader mediaLoader = new MediaLoader(this, currentItem.path);
                mediaLoader.start();
            }
            canvas.setFullScreenMode(true); // 保持全屏，否则全屏播放视频时有一行不显示
            break;
        case 3:  //stop
            if(player!=null){
                // stopPlayer closes and clears the player, so the next play loads the entry again
                // instead of resuming.
                stopPlayer();
            } 
            break;
        case 4:  /* pause */
            
            // stop() keeps the player, so case 2 can resume it from the same position with
            // start().
            pausePlayer();
            
            break;
        case 5:  /* increase volume */
            // Capped at 100: 90 becomes 95, and 95 becomes 100 because 95 + 5 < 100 fails.
            if (volume + 5 < 100) {
                volume += 5;
            } else {
                volume = 100;
            }
            if (volumeControl != null) {
                volumeControl.setLevel(volume);
            }
            
            break;
        case 6: /* collapse item list menu */
             
            // Collapsing a playing video makes it full screen. The exit command then stays on the
            // canvas until commandAction handles it.
            listExpanded = false;
            
            if (currentItem != null) {
                if (currentItem.kind == 2) {
                    if (videoControl != null) {
                         
                        videoControl.setVisible(false);
                          
                        try {
                    
                            videoControl.setDisplayFullScreen(true);
                    
                            canvas.addCommand(fullscreenCommand); // 添加退出全屏命令
                            canvas.setCommandListener(this);
                            inFullScreen = true;
                            
                        } catch (MediaException e) {
                            e.printStackTrace();
                        }
                        videoControl.setVisible(true);  
                       
                        
                    }
                }
            }
           
            break;
        case 7: /* append item */
            // 转到播放列表界面前，先隐藏并关闭正在播放的视频，并把player置为null
            if(player != null && videoControl!= null){
            videoControl.setVisible(false);
            player.close();
            player = null;
            }
            
            super.canvas.setMode(1);
            canvas.repaint();  // 刷新界面
            break;
        case 8: /* remove item */
           
                // Deletes the highlighted entry's record, then moves the highlight up one row.
                // With selectedIndex 2 it becomes 1 and currentItem becomes entry 1. At index 0 it
                // stays 0 and currentItem is unchanged.
                if (playlist.size() > 0) {
                    MenuItem deleteItem = (MenuItem)playlist.elementAt(selectedIndex);
                    RecordStore pgStore = RecordStoreUtil.openStore("VComputer");
                    RecordStoreUtil.deleteRecord(pgStore, deleteItem.recordId);
                    RecordStoreUtil.closeStore(pgStore);
                    playlist.removeElementAt(selectedIndex);
                    if ((selectedIndex - 1) < 0) {
                        selectedIndex = 0;
                    } else {
                        selectedIndex--;
                        currentItem = (MenuItem)playlist.elementAt(selectedIndex);
                    }           
                
                }
            
            
            break;
        case 9: /*clear all items */
                                 
            // Every entry's record is deleted in one open of the store before the vector is
            // emptied.
            int deleteItemCount = playlist.size();
            RecordStore pgListStore = RecordStoreUtil.openStore("VComputer");
            for (int i = 0; i < deleteItemCount; i++) {
                MenuItem item = (MenuItem)playlist.elementAt(i);
                RecordStoreUtil.deleteRecord(pgListStore, item.recordId);
            }
            RecordStoreUtil.closeStore(pgListStore);
            
            playlist.removeAllElements();
            selectedIndex = 0;
           
            break;
        case 10: //expand item list menu
           
            // Same windowed sizing as commandAction: the video leaves full screen and moves back
            // beside the reopened panel.
            if (currentItem != null) {
                if (currentItem.kind == 2) {
                    if (videoControl != null) {                       
                        videoControl.setVisible(false);
                        
                        int videoWidth = videoControl.getDisplayWidth();  
                        int videoHeight = videoControl.getDisplayHeight();   
                        try {
                            videoControl.setDisplayFullScreen(false);
                            if(super.width-panelWidth+10>videoWidth)
                                videoControl.setDisplaySize(videoWidth, videoHeight);  
                            else
                            {
                                int tempWidth=super.width-panelWidth+60;  
                                int tempHeight=super.height-120;    
                                videoControl.setDisplaySize(tempWidth,tempHeight);  
                            }                
                        } catch (MediaException e) {
                            e.printStackTrace();
                        }
                        videoControl.setVisible(true);   
                        videoControl.setDisplayLocation(panelWidth + 4, 25);
                    }
                }
            }
            canvas.setFullScreenMode(true);
             
            listExpanded = true;
            break;
        case 11:   //decrease volume
            // Floored at 0: 10 becomes 5, and 5 becomes 0 because 5 - 5 > 0 fails.
            if (volume - 5 > 0) {
                volume -= 5;
            } else {
                volume = 0;
            }
            if (volumeControl != null) {
                volumeControl.setLevel(volume);
            }
           
            break;
        case 20:   //屏幕切换到主界面
            
            // Only the video is hidden on the switch to mode 0. The player is not stopped, so
            // playback keeps going.
            if(videoControl!= null)
            {
                if (currentItem.kind == 2) {
                    videoControl.setVisible(false);  // 退出主界面后视频不可见
                     
                }
            }
            super.canvas.setMode(0);
            break;
        default:  // 列表项的选择与切换
                                           
            if (playlist.size() > 0) {
                if (currentItem == null) {
                    currentItem = (MenuItem)playlist.elementAt(selectedIndex);
                }
                // Example: with row 0 highlighted, a click on row 2 only moves the highlight to 2.
                // A second click on row 2 finds selectedIndex == pendingIndex and loads it.
                if (switchPending) {
                    if (selectedIndex == pendingIndex)  /* playing new item */
                    {
                        currentIndex = selectedIndex;
                        MenuItem item	= (MenuItem)playlist.elementAt(selectedIndex);
                        // The outgoing video, kind 2, is hidden.
                        if ((currentItem.kind == 2)&&(videoControl!=null)) {
                            videoControl.setVisible(false);                    
                        }                        
                        currentItem = item;
                         
                        MediaLoader prepThread = new MediaLoader(this, currentItem.path);
                        prepThread.start();
                                    
                         
                        int count = playlist.size();
                        for (int i = 0; i < count; i++) {
                            item = (MenuItem)playlist.elementAt(i);
                            if (i == currentIndex) {
                                item.selected = true;
                            } else {
                                item.selected = false;
                            }
                        }
                    } 
                    
                    else
                    {  
                        MenuItem item = (MenuItem)playlist.elementAt(this.selectedIndex);
                        item.highlighted = false;
                        selectedIndex = pendingIndex;
                        item=(MenuItem)playlist.elementAt(this.selectedIndex);
                        item.highlighted = true;
                    }
                    switchPending = false;
                }
            }
            break;
        }
        // Every branch except the early returns of resume ends with a repaint, so tips, the
        // highlight and the panel state are redrawn.
        canvas.repaint();
    }
    
    public final void onIdle()
    {
            
        // Switches to mode 0 only when the last hit-test found no control under the pointer.
        if (pendingAction == 0)
        {
            super.canvas.setMode(0);
            canvas.repaint();
        }
    }
    
    
        
    public final void addItem(String path, String title, String type, int recordId)
    {
        
        if (type == "")
        {
            return;
        }
                
       
        int count = playlist.size();
        for (int i = 0; i < count; i++) {
            MenuItem item = (MenuItem)playlist.elementAt(i);
                        
            // Duplicates are detected by path only; the first entry wins and later calls with
            // the same name are ignored.
            if (item.path.equals(path)) {
                return; // item exists
            }
        }

        
        MenuItem newItem = new MenuItem(this , path, title, type);
        // Kept so that removing or clearing entries can delete the matching record.
        newItem.recordId = recordId;
        playlist.addElement(newItem);
    }

    private void drawTip(String desc, Sprite sprite)
    {
        
        // The tip is 12 pixels wide per character and 14 high, drawn 8 pixels right of the
        // pointer: "添加到列表" gives a 60-pixel box.
        int toolTipWidth = desc.length() * 12;   //12为固定字符长度，就是tip的长度
        int tx = sprite.getX() + 8;  
        int ty = sprite.getY() + 2;
        graphics.setColor(255, 255, 200);
        graphics.fillRect(tx, ty, toolTipWidth, 14);
        BitmapFont.drawText(desc, graphics, tx + 1, ty + 1, 0);
    }

    
    
    /**
     * Called by MediaLoader for kind 2 entries. It marks the current row, binds the new player's
     * video to the canvas as direct video and sizes it with the same rule as commandAction, then
     * startVideo shows it and starts playback. It returns false when there is no player or no
     * video control.
     */
    public final synchronized boolean setupVideo()
    {
           
        int count = playlist.size();
        for (int i = 0; i < count; i++) {
            MenuItem item = (MenuItem)playlist.elementAt(i);
            if (i == currentIndex) {
                item.selected = true;
            } else {
                item.selected = false;
            }
        }

     
        if (player == null) {
            System.out.println("播放器为空!");
            return false;
        }
                                
        videoControl = (VideoControl)player.getControl("VideoControl");
        if (videoControl == null)
            return false;
                
        videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas);   

        int videoWidth = videoControl.getDisplayWidth();
        int videoHeight = videoControl.getDisplayHeight();

        try {
            if(super.width-panelWidth+10>videoWidth)
                videoControl.setDisplaySize(videoWidth, videoHeight);  
            else
            {
                int tempWidth=super.width-panelWidth+60;  
                int tempHeight=super.height-120;          
                videoControl.setDisplaySize(tempWidth,tempHeight);   
            }
        } catch (MediaException e) {
            System.out.println("play vedio error");
            e.printStackTrace();
        }

        return startVideo();  
        
       
    }

    /**
     * On a start failure a modal alert with no timeout replaces the current screen, and false is
     * returned.
     */
    private synchronized boolean startVideo()
    {
      
        try {  
            videoControl.setVisible(true);
            videoControl.setDisplayLocation(panelWidth + 4, 25);
            player.start();
            return true;
        } catch (MediaException e) {
            Alert alert = new Alert("Exception", e.getMessage(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            
            Display.getDisplay(displayOwner).setCurrent(alert);
            e.printStackTrace();
            return false;
        }
    }
    
        
    /**
     * Called by MediaLoader through triggerRestart for entries that are not video. It marks the
     * current row and starts the realized player, showing a modal error alert when the player is
     * missing or start fails.
     */
    private synchronized boolean restartPlayer()
    {
        // set selected
        int count = playlist.size();
        for (int i = 0; i < count; i++) {
            MenuItem item = (MenuItem)playlist.elementAt(i);
            if (i == currentIndex) {
                item.selected = true;
            } else {
                item.selected = false;
            }
        }

        // play media item
        if (player != null) {
            try {  
                player.start();
                 
            } catch (MediaException mediaException) {
                Alert alert = new Alert("Exception", mediaException.getMessage(), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                
                Display.getDisplay(displayOwner).setCurrent(alert);
               
                return false;
            }
        } else {
            Alert alert = new Alert("Error",
                    "Player created failed!! The reason may be\nsystem can't supported current media type!!",
                    null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            
            Display.getDisplay(displayOwner).setCurrent(alert);
           
            return false;
        }
        return true;
    }

    
    private boolean pausePlayer()
    {  
            if (player != null) {
                try {
                  player.stop(); // declare it paused
                      
                  playing = false;
                } catch (MediaException e) {                    
                    return false;   
                }
            } else {
                return false;
            }
            
            return true;
        
    }
    
   
    
  
  
    /**
     * The player field is cleared only after stop and close succeed. On a MediaException the
     * player is kept and false is returned.
     */
    private boolean stopPlayer()
    {
        // close media player
        if (player != null && player.getState() != Player.CLOSED)
        {
            try {
                player.stop();
                player.close();  
                progress = 0;
             
                if (videoControl != null) {
                    videoControl.setVisible(false);
                    videoControl = null;
                }
                player = null;
            } catch (MediaException e) {                
                return false;
            }
        } 
       
        return true;
    }

    
    public final void playerUpdate(Player player, String event, Object eventData)
    {
        // Ending or closing drops the player and its video control, so the next play action loads
        // the entry again; a plain stop only clears the playing flag.
        if (event.equals(PlayerListener.CLOSED) || event.equals(PlayerListener.END_OF_MEDIA)) {
            progress = 0;
            this.player = null;
            playing = false;
            if (videoControl != null) {
                videoControl.setVisible(false);
                videoControl = null;
            }
        } else if (event.equals(PlayerListener.STOPPED)) {
            playing = false;
        } else if (event.equals(PlayerListener.STARTED)) {
        }
    }

    // 供加载线程和进度线程访问的方法

    static int getPanelWidth(PlayerScreen screen)
    {
        return screen.panelWidth;
    }

    static boolean isPlaying(PlayerScreen screen)
    {
        return screen.playing;
    }

    static int getProgress(PlayerScreen screen)
    {
        return screen.progress;
    }

    static void setProgress(PlayerScreen screen, int progress)
    {
        screen.progress = progress;
    }

    static void setPlaying(PlayerScreen screen, boolean playing)
    {
        screen.playing = playing;
    }

    static long getDuration(PlayerScreen screen)
    {
        return screen.duration;
    }

    static int getScreenWidth(PlayerScreen screen)
    {
        return screen.screenWidth;
    }

    /**
     * Receives milliseconds per progress pixel from MediaLoader.
     */
    static void setDuration(PlayerScreen screen, long duration)
    {
        screen.duration = duration;
    }

    static MenuItem getCurrentItem(PlayerScreen screen)
    {
        return screen.currentItem;
    }

    /**
     * Lets MediaLoader start a non-video player through restartPlayer.
     */
    static boolean triggerRestart(PlayerScreen screen)
    {
        return screen.restartPlayer();
    }

    static int getVolume(PlayerScreen screen)
    {
        return screen.volume;
    }
   
}
