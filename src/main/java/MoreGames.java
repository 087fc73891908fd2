/*
 * Shows a "more games" screen driven by a key=value resource named "mi", decoded as UTF-8 into a
 * Hashtable; the constructor loads it and, when usable, init adds a menu item, counts pages and
 * parses colours. startMoreGames either opens the first page through onLoad or, with no pages,
 * sends the configured URL straight to display. While a page is shown, onRun advances the text
 * scroll, onPaint and onPaintHUD draw the page and its softkeys, and key or pointer input pages
 * through, leaves, or opens the page's URL. display hands the URL to platformRequest on the event
 * thread and waits on the static exit flag.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.rim.device.api.system.Application;

public class MoreGames {

  /**
   * Set only by readConfig: true when the resource had bytes, parsed without an exception, and any
   * named jad key resolves to an app property.
   */
  public boolean isAvailable = false;    

  private HG fw_midlet = null;

  /**
   * Taken from moregames.force.quit; when true, display destroys the app after any request, and
   * select first shows the exitapp popup if that text exists.
   */
  private boolean mustExit = false;

  private Hashtable configuration = null;

  /**
   * Pairs of background and text colours: 0/1 game pages, 2/3 operator page, 4/5 the operator page
   * when hasPlatformRequest is false.
   */
  private int[] colorArray = null;
  /**
   * Game entries numbered from 1 plus one operator page; stays 0 when moregames.url is set, which
   * makes startMoreGames go straight to display.
   */
  private int numPages = 0;
  /**
   * Zero-based, while configuration keys are numbered from 1, so page keys use curPage + 1.
   */
  private int curPage = 0;
  /**
   * Link for the current page, either direct or read from an app property named by a jad key;
   * select does nothing while it is null.
   */
  private String curUrl = null;

  private Image softkeyicons = null;
  private Image splash = null;

  /**
   * Width of one of six equal cells in softkeyicons, or the font height when that image is
   * missing.
   */
  private int iconW = 0;
  private int iconH = 0;

  /**
   * Copies used only for pointer hit-testing.
   */
  private int iconW2 = 0;   
  private int iconH2 = 0;

  /**
   * Text area of the current page, laid out by onLoad.
   */
  private int boxX = 0;
  private int boxY = 0;
  private int boxW = 0;
  private int boxH = 0;
  /**
   * Pixel offset into the page text; it grows by one per onRun call once scrollDelay runs out and
   * the text is taller than boxH.
   */
  private int scroll = 0;
  private int scrollDelay = 0;
  private String[] text = null;

  private int popUpX = 0;
  private int popUpY = 0;
  private int popUpW = 0;
  private int popUpH = 0;
  private int popUpscroll = 0;
  private int popUpscrollDelay = 0;
  /**
   * A non-null popUptext means the popup is open, which changes both painting and key handling.
   */
  private String[] popUptext = null;

  /**
   * Defaults to true; false swaps the operator page to the "na" colours and jarsize1 text and
   * hides the select softkey outside the popup.
   */
  private boolean hasPlatformRequest = true;
  
  public MoreGames(HG parent) {
    
    fw_midlet = parent;
    
    configuration = new Hashtable();        
    // configuration must exist before readConfig fills it, and init runs only on a usable
    // configuration.
    isAvailable = readConfig();
    if (isAvailable) init();
  }

  private void init() {
    
    //Add the MoreGames item to menu 0, after the item with caption 63
    int help_index = -1;

    String value = null;

    help_index = HG.getMenuItemIndexByCaption(0,63);
    if (help_index == -1) {
      // No such item: use the last item, treating the row as four entries per item, so a length of
      // 20 gives index 4 and the new item goes in at 5.
      help_index = (HG.menutable[0].length / 4) - 1;
    }    

    HG.insertMenuItem(0,help_index + 1,67,5,101,-1);

    // Counting stops at the first missing game number, so games 1, 2 and 4 give two game pages.
    if (!configuration.containsKey("moregames.url")) {
      for (int game = 1;configuration.containsKey("moregames.game."+game+".name");game++) {
        numPages++;
      }
      if (configuration.containsKey("moregames.operator.name")) {
        numPages++;
      }
    }

    // Colour values are hex with no prefix, for example "ff8800" gives 0xff8800; text that isn't
    // hex throws NumberFormatException out of init and the constructor.
    colorArray = new int[6];

    if (configuration.containsKey("moregames.color.game.bg")) {
      colorArray[0] = Integer.parseInt((String)configuration.get("moregames.color.game.bg"),16);     
    } else {
      colorArray[0] = 0;
    }
    if (configuration.containsKey("moregames.color.game.desc")) {
      colorArray[1] = Integer.parseInt((String)configuration.get("moregames.color.game.desc"),16);
    } else {
      colorArray[1] = 0xffffff;
    }
    if (configuration.containsKey("moregames.color.operator.bg")) {
      colorArray[2] = Integer.parseInt((String)configuration.get("moregames.color.operator.bg"),16);
    } else {
      colorArray[2] = 0;
    }
    if (configuration.containsKey("moregames.color.operator.desc")) {
      colorArray[3] = Integer.parseInt((String)configuration.get("moregames.color.operator.desc"),16);
    } else {
      colorArray[3] = 0xffffff;
    }
    if (configuration.containsKey("moregames.color.na.bg")) {
      colorArray[4] = Integer.parseInt((String)configuration.get("moregames.color.na.bg"),16);                
    } else {
      colorArray[4] = 0xff0000;
    }
    if (configuration.containsKey("moregames.color.na.desc")) {
      colorArray[5] = Integer.parseInt((String)configuration.get("moregames.color.na.desc"),16);
    } else {
      colorArray[5] = 0xffffff;
    }  

    if (configuration.containsKey("moregames.force.quit")) {
      value = (String)configuration.get("moregames.force.quit");            
      // Any value other than exactly "true" clears the flag; an absent key keeps the default.
      if (value.equals("true")) {
        mustExit = true;
      } else {
        mustExit = false;
      }                
    }

    if (configuration.containsKey("moregames.device.platformrequest")) {
      value = (String)configuration.get("moregames.device.platformrequest");            
      if (value.equals("true")) {
        hasPlatformRequest = true;
      } else {
        hasPlatformRequest = false;
      }                
    }

  }
     
  private boolean readConfig() {

    try {
      StringBuffer sb = new StringBuffer();

      DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("mi"));
      int val = 0;

      // An empty resource returns false; a missing one ends in the catch, since available then
      // fails.
      if (in.available() > 0) {
        while((val = readUTF8Char(in)) != -1)
          sb.append((char)val);
        in.close();

        setProperties(sb.toString());

        String jadKey = (String)configuration.get("moregames.url.jad.key");
        // With a jad key configured, the app must have that property or the feature stays off.
        if (jadKey != null && fw_midlet.getAppProperty(jadKey) == null) return false;                
                 
        return true;
      }        
      in.close();
      return false;
    } catch (Exception e) {
      return false;
    }            
  }

  // Decodes one UTF-8 character from the stream; returns -1 at end of stream
  private int readUTF8Char(InputStream in) {

    int c = -1;
    boolean done = false;

    try {

      int byteVal = 0;
      int tmp = 0;
      int n = 0;

      while (!done && (byteVal = in.read()) != -1) {

        // Each continuation byte (10xxxxxx) adds six bits at a falling shift; for 0xC3 0xA9 the
        // lead gives 0x03 << 6 = 0xC0 and the next adds 0x29, giving 0xE9.
        if (n > 0 && (byteVal & 0xC0) == 0x80) {
          tmp |= (byteVal & 0x3F) << (--n * 6);
          if (n == 0) {
            c = tmp; done = true;
          }
          continue;
        } else {
          // A non-continuation byte drops any partial sequence and is read as a new lead; a stray
          // continuation byte matches no branch below and is skipped.
          tmp = n = 0;
        }

        if ((byteVal & 0x80) == 0) {
          c = byteVal; done = true; continue;
        } else if ((byteVal & 0xE0) == 0xC0) {
          n = 1; tmp = (byteVal & 0x1F) << 6;
        } else if ((byteVal & 0xF0) == 0xE0) {
          n = 2; tmp = (byteVal & 0x0F) << 12;
        } else if ((byteVal & 0xF8) == 0xF0) {
          n = 3; tmp = (byteVal & 0x07) << 18;
        }
      }
    } catch (Exception e) {
    }
    // Also -1 when the stream ends inside a sequence or read throws.
    return c;
  }

  // Parses "key=value" lines, each terminated by CR LF
  private void setProperties(String buf) {

    StringBuffer key = new StringBuffer(), value = new StringBuffer();     
    int pos = 0;

    // The next line starts two characters past the CR, skipping the LF; text after the last CR is
    // ignored.
    for (int start = 0; (pos = buf.indexOf('\r',start)) != -1; start = pos + 2) {

      int pos2 = buf.indexOf('=', start);
      // Skips lines with no '=' before their CR; an '=' past pos belongs to a later line.
      if (pos2 == -1 || pos2 > pos) continue;

      // Splits at the first '=', so "a=b=c" gives key "a" and value "b=c"; a repeated key keeps
      // its last value.
      key.append(buf.substring(start, pos2++));
      value.append(buf.substring(pos2, pos));

      configuration.put(key.toString(), value.toString());

      key = new StringBuffer();
      value = new StringBuffer();
    }
  }

  public boolean onPaint(Graphics g) {

    // Portrait only; in landscape a message screen is drawn instead.
    if (!HG_Canvas.landscapeMode && !HG_Canvas.landscapeStarted) {

      g.setClip(0, 0, HG_Canvas.hg_width, HG_Canvas.hg_height);

      g.setFont(HG_Canvas.fontArray[2]);

      if (popUptext != null) {

        g.setColor(colorArray[0]);
        g.fillRect(0, 0, HG_Canvas.hg_width, HG_Canvas.hg_height);

        g.setColor(colorArray[1]);
        drawScrollingText(g, popUptext, popUpscroll, popUpX, popUpY, popUpW, popUpH);

      } else {

        // A page is a game page when game curPage + 1 has a name; the page after the games is then
        // the operator page.
        if (configuration.containsKey("moregames.game."+(curPage + 1)+".name")) {

          g.setColor(colorArray[0]);
          g.fillRect(0, 0, HG_Canvas.hg_width, HG_Canvas.hg_height);

          g.setColor(colorArray[1]);
          // Game splash is centred at the top, 4 px down, matching boxY from onLoad.
          if (splash != null) g.drawImage(splash, (HG_Canvas.hg_width>>1) - (splash.getWidth()>>1), 4, Graphics.TOP | Graphics.LEFT);

        } else if (configuration.containsKey("moregames.operator.name")) {

          if (hasPlatformRequest)
            g.setColor(colorArray[2]);
          else g.setColor(colorArray[4]);                
          g.fillRect(0, 0, HG_Canvas.hg_width, HG_Canvas.hg_height);

          if (hasPlatformRequest)
            g.setColor(colorArray[3]);
          else g.setColor(colorArray[5]);                
          // Operator splash sits at the right, just above the softkey row, inside the height
          // onLoad removed from boxH.
          if (splash != null) g.drawImage(splash, HG_Canvas.hg_width - iconW, HG_Canvas.hg_height - iconH - splash.getHeight(), Graphics.TOP | Graphics.RIGHT);
        }                

        drawScrollingText(g, text, scroll, boxX, boxY, boxW, boxH);               
      }

      onPaintHUD(g);
              
    } else {

      g.setClip(0, 0, HG_Canvas.hg_width, HG_Canvas.hg_height);
      g.setColor(0);
      g.fillRect(0, 0, HG_Canvas.hg_width, HG_Canvas.hg_height);
      g.setColor(0xffffff);
      
      g.setFont(HG_Canvas.fontArray[2]);                
      // The wrapped message is built once, kept in landscapeString, and later frames draw the kept
      // lines from mid-height down.
      if (HG_Canvas.landscapeString != null) {

        int lines = HG_Canvas.landscapeString.length;

        int fontHeight = HG.getFontHeight(2) + 2;
        int y = HG_Canvas.hg_height / 2;

        for (int i = 0;i < lines;i++) {                
          g.drawString(HG_Canvas.landscapeString[i], HG_Canvas.hg_width >> 1, y, Graphics.TOP | Graphics.HCENTER);
          y += fontHeight;
        }
      } else {

        try {
          String msg = "";                
          if (HG_Canvas.landscapeStarted)
            msg = HG.LanguageGetString(73);                
          else msg = HG.LanguageGetString(72);

          if ( !msg.equals( "" ) )
          {
              HG_Canvas.landscapeString = HG.LinebreakBreakLinesHandleText(  msg, HG_Canvas.fontArray[2],HG_Canvas.hg_width - 10, 0);
              fw_midlet.pauseApp(); 
          }
        } catch (Exception e) { }
      }              
    }
    
    return false;
  }

  private void onPaintHUD(Graphics g) {

    boolean hasLSK = false;

    g.setColor(colorArray[1]);

    // Select is offered when the game has a link or link jad key, or when the page has no direct
    // game link and an operator link exists.
    if ((configuration.containsKey("moregames.game."+(curPage + 1)+".link")) ||
        (configuration.containsKey("moregames.game."+(curPage + 1)+".link.jad.key"))) hasLSK = true;

    if ((!configuration.containsKey("moregames.game."+(curPage + 1)+".link")) &&
        ((configuration.containsKey("moregames.operator.link")) ||
         (configuration.containsKey("moregames.operator.link.jad.key")))) hasLSK = true;

    if (!hasPlatformRequest && popUptext == null) hasLSK = false;

    // Arrows need the image, more than one page and no popup; clipping to one column shows one
    // cell.
    if (softkeyicons != null && numPages > 1 && popUptext == null) {

      g.setClip(0, 0, iconW, HG_Canvas.hg_height);
      // Shifting by five cells shows cell 5 in the left column.
      g.drawImage(softkeyicons, -1 * 5 * iconW, (HG_Canvas.hg_width >> 1) - (iconH >> 1), Graphics.LEFT | Graphics.TOP);

      g.setClip(HG_Canvas.hg_width - iconW, 0, iconW, HG_Canvas.hg_height);
      // With iconW 20 and width 240 the image starts at 140, so cell 4 spans 220 to 240.
      g.drawImage(softkeyicons,  HG_Canvas.hg_width - iconW - 4 * iconW, (HG_Canvas.hg_width >> 1) - (iconH >> 1), Graphics.LEFT | Graphics.TOP);

    }

    if (hasLSK) {

      // Without the image or a URL, the visit text stands in for the select icon.
      if (softkeyicons != null && curUrl != null) {

        g.setClip(0, HG_Canvas.hg_height - iconH, iconW, iconH);
        g.drawImage(softkeyicons, 0 * iconW, HG_Canvas.hg_height - iconH, Graphics.LEFT | Graphics.TOP);
      } else {

        g.setClip(0, 0, HG_Canvas.hg_width, HG_Canvas.hg_height);                    
        if (configuration.containsKey("moregames.text.visit")) 
          g.drawString((String)configuration.get("moregames.text.visit"), 0, HG_Canvas.hg_height - iconH, Graphics.LEFT | Graphics.TOP);

      }                 
    }

    if (softkeyicons != null) {

      g.setClip(HG_Canvas.hg_width - iconW, HG_Canvas.hg_height - iconH, iconW, iconH);
      g.drawImage(softkeyicons, HG_Canvas.hg_width - iconW - 1 * iconW, HG_Canvas.hg_height - iconH, Graphics.LEFT | Graphics.TOP);
    } else {

      g.setClip(0, 0, HG_Canvas.hg_width, HG_Canvas.hg_height);                
      if (configuration.containsKey("moregames.text.back")) 
        g.drawString((String)configuration.get("moregames.text.back"), HG_Canvas.hg_width, HG_Canvas.hg_height - iconH, Graphics.RIGHT | Graphics.TOP);
    }
  }

  public void drawScrollingText(Graphics g, String[] t, int s, int bX, int bY, int bW, int bH) {

    if (t == null) return;

    int fontH = HG.getFontHeight(2);            

    int textH = t.length * fontH;            
    // Text taller than the box gets two blank rows in its cycle, leaving a gap where it wraps
    // around.
    int lines = textH > bH ? t.length + 2 : t.length;

    // With five lines of height 10 in a 30 px box, lines is 7; scroll 23 starts at row 2 drawn 3
    // px above bY, then rows 3, 4, two blanks and row 0.
    int y = bY - (s % fontH);
    int text_index = (s / fontH) % lines;            

    g.setClip(bX, bY, bW, bH);                                        

    for (int index = 0; index < lines; ++index) {
      if (text_index < t.length) {
        
        // Centred on the screen width, not the box; the clip keeps it inside the box.
        g.drawString(t[text_index], (HG_Canvas.hg_width>>1), y, Graphics.TOP | Graphics.HCENTER);
      }
      y += fontH;
      if (++text_index >= lines) text_index = 0;
    }            
  }
  
  public boolean onLoad(int page) {

    if (softkeyicons == null) {
      try {
        softkeyicons = Image.createImage("/mg/softkeyicons.png");
        // The strip holds six cells; select uses cell 0, back cell 1 and the arrows cells 4 and 5.
        iconW = softkeyicons.getWidth() / 6;
        iconH = softkeyicons.getHeight();
      } catch (Exception e) {
        softkeyicons = null;
      }
    }

    if (softkeyicons == null) iconW = iconH = HG.getFontHeight(2);
    iconW2 = iconW;
    iconH2 = iconH;
    
    // Box lies between the arrow columns, 4 px from the top and above the softkey row.
    boxX = iconW;
    boxW = HG_Canvas.hg_width - (boxX << 1);
    boxY = 4;
    boxH = HG_Canvas.hg_height - (boxY + iconH);

    String message = "";
    if (configuration.containsKey("moregames.game."+(page + 1)+".name")) {

      message = (String)configuration.get("moregames.game."+(page + 1)+".desc");

      try {
        splash = Image.createImage("/mg/game"+(page + 1)+".png");                        
        // A splash 60 px high on a 320 px screen with iconH 20 gives boxY 68 and boxH 232.
        boxY =  4 + splash.getHeight() + 4;
        boxH = HG_Canvas.hg_height - (boxY + iconH);
      } catch (Exception e) {
        splash = null;
      }                
      
      curUrl = (String)configuration.get("moregames.game."+(page + 1)+".link");
      // A jad key overrides the direct link; the looked-up property may be null, leaving no URL.
      if (configuration.containsKey("moregames.game."+(page + 1)+".link.jad.key")) {
        curUrl = (String)configuration.get("moregames.game."+(page + 1)+".link.jad.key");
        curUrl = fw_midlet.getAppProperty(curUrl);
      }                

    } else if (configuration.containsKey("moregames.operator.name")) {          

      if (!hasPlatformRequest) 
        message = (String)configuration.get("moregames.text.jarsize1");
      else
        message = (String)configuration.get("moregames.operator.desc");

      try {                       
        splash = Image.createImage("/mg/operator.png");
        boxH = HG_Canvas.hg_height - (boxY + iconH + splash.getHeight());
      } catch (Exception e) {
        splash = null;
      }                              

      curUrl = (String)configuration.get("moregames.operator.link");
      if (configuration.containsKey("moregames.operator.link.jad.key")) {
        curUrl = (String)configuration.get("moregames.operator.link.jad.key");
        curUrl = fw_midlet.getAppProperty(curUrl);
      }                

    }

    // Wrapped 20 px narrower than the box; a missing description leaves no text.
    if (message != null)
        text = HG.LinebreakBreakLinesHandleText(message, HG_Canvas.fontArray[2], boxW - 20, 0);
    else
        text = null;

    scroll = 0;
    // onRun takes 60 from this per call, so about 14 calls pass before scrolling starts.
    scrollDelay = 800;
    
    return false;
  }

  public void onRun() {

    // Once the delay is spent, scrolling happens only when the text overflows its box.
    if (text != null && scrollDelay <= 0) {
      if (text.length * HG.getFontHeight(2) > boxH) {
        
        scroll++;
      }
    } else { 
      scrollDelay -= 60;
    }

    if (popUptext != null && popUpscrollDelay <= 0) {
      if (popUptext.length * HG.getFontHeight(2) > popUpH) {
        popUpscroll++;
      }
    } else { 
      popUpscrollDelay -= 60;
    }
  }

  public boolean onPointerPressed(int x, int y) {

    // Bottom corners are tested before the side arrow regions, whose vertical centre matches the
    // one onPaintHUD draws at.
    if ((x >= 0 && x <= iconW2) && (y >= HG_Canvas.hg_height - iconH2) && (y <= HG_Canvas.hg_height)) {              
      // Touches become the key codes the keyboard path handles.
      HG.fw_canvas.keyPressed(33); 
      return true;
    } else if ((x >= HG_Canvas.hg_width - iconW2) && (x <= HG_Canvas.hg_width) && (y >= HG_Canvas.hg_height - iconH2) && (y <= HG_Canvas.hg_height)) {
      HG.fw_canvas.keyPressed(46); 
      return true;
    } else if (x >= 0 && x <= iconW2 && (y >= (HG_Canvas.hg_width>>1) - (iconH2 >> 1)) && (y <= (HG_Canvas.hg_width>>1) + (iconH2 >> 1))) {
      HG.fw_canvas.keyPressed(Canvas.KEY_NUM4); 
      return true;
    } else if ((x >= HG_Canvas.hg_width - iconW2) && (x <= HG_Canvas.hg_width) && (y >= (HG_Canvas.hg_width>>1) - (iconH2 >> 1)) && (y <= (HG_Canvas.hg_width>>1) + (iconH2 >> 1))) {
      HG.fw_canvas.keyPressed(Canvas.KEY_NUM6); 
      return true;
    }

    return false;
  }


  public boolean onKeyPressed() {

    boolean handled = false;

    if (popUptext == null) {

      if (HG_Canvas.keyActionCheck(99)) {

        // Paging wraps around: with three pages, previous from page 0 goes to page 2.
        if (curPage > 0) curPage--;
        else curPage = numPages - 1;
        onLoad(curPage);               
      }

      if (HG_Canvas.keyActionCheck(100)) {

        if (curPage < numPages - 1) curPage++;
        else curPage = 0;
        onLoad(curPage);
      }

      // Leaving drops both images, resets the page and restores the menu state.
      if (HG_Canvas.keyActionCheck(85)) {
        splash = null;
        softkeyicons = null;
        
        curPage = 0;
        HG.fw_canvas.setState(4);                  
        HG.setMenuState(0);
        HG.menuVisibility = true;
        HG.is_logo_painting = true;
        HG_Canvas.switchPointerBoxTables(true);                    
      }

      if (HG_Canvas.keyActionCheck(80)) {
        if (curUrl != null)
          if (mustExit && popUptext == null && hasPlatformRequest && configuration.containsKey("moregames.text.exitapp")) {
            createPopup((String)configuration.get("moregames.text.exitapp"));
          }
          else display();                                            
      }
    } else {

      if (HG_Canvas.keyActionCheck(85)) {
        closePopup();
      }

      if (HG_Canvas.keyActionCheck(80) && hasPlatformRequest) { 
        display();
      }
    }   

    // Always false, since handled is never set.
    return handled;
  }

  /**
   * -1 while the request is pending, 1 when platformRequest returned true, 0 when it returned
   * false or threw.
   */
  public static int exit = -1;

  private void display() {
    display(null);
  }

  public void display(String URL) {

    // A global moregames.url overrides the page URL, and an explicit argument overrides both.
    if (configuration.containsKey("moregames.url")) curUrl = (String)configuration.get("moregames.url");
    if (URL != null) curUrl = URL;

    exit = -1;

    Application app = Application.getApplication();
    // The request runs later on the application event thread, while this thread polls exit every
    // 500 ms until the runnable sets it.
    app.invokeLater(new Runnable() {
        public void run() {

          try {
            if (fw_midlet.platformRequest(curUrl))
              exit = 1;
            else
              exit = 0;                    
          } catch (Exception ex) { exit = 0; }
        }
      });

    while (exit == -1) {
      try {
        Thread.sleep(500);  
      } catch (Exception e) {}                                
    }

    // platformRequest returns true when the app must exit before the request can be handled.
    if (exit == 1 || mustExit) {
      fw_midlet.destroyApp(true);
    }
  }

  public void startMoreGames() {
    // With no pages the URL is opened at once and the menu state restored.
    if (numPages > 0) {
      if (isAvailable) onLoad(0);
    } else {
      display();              
      HG.fw_canvas.setState(4);                  
      HG.setMenuState(0);
      HG.menuVisibility = true;
      HG.is_logo_painting = true;
      HG_Canvas.switchPointerBoxTables(true);            
    }
  }

  private void createPopup(String msg) {
    popUpX = 0;
    popUpY = 0;
    popUpW = HG_Canvas.hg_width;
    popUpH = HG_Canvas.hg_height;

    // The popup covers the full screen; its text is wrapped 20 px narrower and scrolls after the
    // same delay as page text.
    popUptext = HG.LinebreakBreakLinesHandleText(msg, HG_Canvas.fontArray[2], popUpW - 20, 0);                            
    popUpscroll = 0;
    popUpscrollDelay = 800;
  }

  private void closePopup() {

    popUpH = 0;
    popUpW = 0;
    popUpY = 0;
    popUpX = 0;            

    // Clearing popUptext returns painting and keys to the page.
    popUptext = null;
  }    
}
