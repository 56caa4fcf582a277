/*
 * Runs a full-screen flow that checks for the game's data file and any extra files handled by
 * ResourceDownloader, downloads or verifies them, and then hands off to the game. Each onDraw
 * computes the frame delta, calls onTick, draws the logo and widgets, and schedules the next
 * redraw. onTick reads the input gathered since the last tick (back key, touch, the widget passed
 * to setDialog), picks the next state, clears that input, and calls setState. setState rebuilds
 * the widgets below the title bar for the new state and runs its side effects, such as starting
 * downloads, deleting files or closing the app. init must run before the first frame, because
 * setState and onDraw use the screen size, drawables and paints it sets.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.nordanix.android.spacebros.R;

import java.io.File;
import java.util.Vector;

/**
 * Full-screen view that drives the resource download flow as a state machine. Each frame onDraw
 * calls onTick, which reads the input flags and the pressed widget, picks the next state, then
 * clears that input. setState rebuilds the widgets for the new state.
 */
public class ResFileDownloadView extends View {
  /**
   * Static reference to the view, assigned in init.
   */
  public static ResFileDownloadView current = null;
  /**
   * Default sizes only; loadTextSizes in init replaces all three with FileUtils.scaleTo480
   * results, and tooltipSize is rescaled from 39, not 20.
   */
  static public int textSize = 24;
  static public int padding = 6;
  static public int tooltipSize = 20;

  /**
   * Latch so that postStartMessage is sent once, on the first STATE_STARTING_GAME tick that has
   * window focus.
   */
  private boolean focusGained = false;
  
  public int screenWidth;
  public int screenHeight;
  /**
   * Raw Vector of BaseWidget. setState keeps a TitleBar at index 0 and rebuilds everything after
   * it; layoutAdBanner removes index 0, which makes the next setState clear the whole list.
   */
  public Vector widgets = new Vector();
  /**
   * Holds at most one pressed button or tooltip; onTick reads its id and resets it to null every
   * tick.
   */
  public BaseWidget activeDialog = null;
  /**
   * Both start at -1, which equals STATE_START; previousState changes only when setState applies a
   * real change.
   */
  public int state = -1;
  public int previousState = -1;
  /**
   * backPressed and touchDown are set by the input handlers and cleared near the end of onTick, so
   * each event is seen by at most one tick.
   */
  public boolean backPressed = false;
  public boolean touchDown = false;
  /**
   * Read by the downloading branch of onTick; setState resets both to false whenever a download
   * state is entered.
   */
  public boolean downloadComplete = false;
  public boolean hasError = false;
  public boolean usePhoneMemory = false;
  /**
   * Set when back is pressed during a download; it swaps the progress text for the please-wait
   * string instead of leaving the screen.
   */
  public boolean pleaseWait = false;
  /**
   * Bytes already on disk, shown as the downloaded amount; set on entry to STATE_DOWNLOADING from
   * getFileSize when the downloader reports complete, otherwise 0.
   */
  public int existingFileSize = 0;
  public String downloadPath = null;
  public String downloadTempPath = null;
  /**
   * testingFile guards testDownloadFile against re-entry, and testDone marks that a result is
   * ready for the STATE_TEST_FILE branch of onTick.
   */
  public boolean testingFile = false;
  /**
   * useSpecialFile and specialPending steer which download state and which play route onTick picks
   * after a test.
   */
  public boolean useSpecialFile = false;
  public boolean specialPending = false;
  public boolean testDone = false;
  public boolean verifiedOnSd = false;
  public Drawable mutedLogo = null;
  public Paint leftTextPaint = null;
  public Paint blackTextPaint = null;
  public Paint centerTextPaint = null;
  public Paint labelPaint = null;

  public String fileError = null;
  public String errorMessage = null;
  public String deleteMessage = null;
  public Drawable aboutIcon = null;
  public LightingColorFilter colorFilter = null;
  /**
   * Milliseconds left in STATE_PREPARING; set to 10000 on entry and lowered by each frame delta
   * while the game is not idle.
   */
  public int progressCountdown = 0;
  public boolean active = true;
  public int counter = 0;

  // Button ids
  public static final int ID_PHONE_MEMORY = 0;
  /**
   * onTick compares these ids with the pressed widget's id, and -2 means nothing was pressed, so
   * each id must stay distinct and differ from -2. The values are not in screen order.
   */
  public static final int ID_SD_CARD = 1;
  public static final int ID_PLAY = 2;
  public static final int ID_DELETE = 3;
  public static final int ID_DELETE_YES = 4;
  public static final int ID_DELETE_NO = 5;
  public static final int ID_RETRY_ERROR = 6;
  public static final int ID_EXIT_ERROR = 7;
  public static final int ID_RESUME = 10;
  public static final int ID_RESTART = 11;
  public static final int ID_RESTART_CONFIRM_YES = 8;
  public static final int ID_RESTART_CONFIRM_NO = 9;
  public static final int ID_TOOLTIP = 12;
  public static final int ID_AIRMAIL_YES = 15;
  public static final int ID_AIRMAIL_NO = 16;
  public static final int ID_SDMOUNT_OVERRIDE = 17;
  public static final int ID_SDMOUNT_RETRY = 18;
  public static final int ID_SDMOUNT_QUIT = 19;

  // States
  public static final int STATE_START = -1;
  /**
   * STATE_START (-1) is also the value onTick returns for no change, which setState ignores.
   */
  public static final int STATE_WARNING_SD = 0;
  public static final int STATE_TEST_FILE = 1;
  public static final int STATE_SELECT_DEST = 2;
  public static final int STATE_DOWNLOADING = 3;
  public static final int STATE_DOWNLOADING_SPECIAL = 4;
  public static final int STATE_PREPARING = 5;
  public static final int STATE_ERROR = 6;
  public static final int STATE_RESUME = 7;
  public static final int STATE_RESTART_CONFIRM = 8;
  public static final int STATE_PLAY_OR_DELETE = 9;
  public static final int STATE_DELETE_CONFIRM = 10;
  public static final int STATE_DELETING = 11;
  public static final int STATE_PLAY = 12;
  public static final int STATE_AIRMAIL_PROMPT = 13;
  public static final int STATE_STARTING_GAME = 14;
  public static final int STATE_CLOSING = 15;
  /**
   * Reached only from the startup check when storage is unusable and the phone copy is missing.
   */
  public static final int STATE_SD_MOUNT_ERROR = 100;

  /**
   * Set only when the warning is actually shown, so a later download state can still show it if
   * Wi-Fi drops.
   */
  private boolean wifiWarningShown = false;
  
  // SD storage prompt
  private String promptMessage = null;
  /**
   * Filled in by onTick's startup check before it moves to STATE_SD_MOUNT_ERROR; -2 matches the
   * no-press value.
   */
  private int option1Id = -2;
  private int option2Id = -2;

  public ResFileDownloadView(Context context) {
    super(context);

    setId(4342351);
  }
  
    
  // size already downloaded, shown in the progress text
  private int getDownloadedSize(int state) {
    int retVal;
    
    // The result is existingFileSize for any state passed in.
    retVal = existingFileSize;
    if(ResourceDownloader.instance.hasSpecialFiles() && state == ResFileDownloadView.STATE_DOWNLOADING_SPECIAL) {
    }
        
    return retVal;
  }  
  
  // name of the file currently being downloaded
  private String getDownloadFileName(int state) {
    String retVal;
    
    // Plain downloads report the main data file name. Other states report the downloader's current
    // file, or a filler string while that name is null.
    if(state == ResFileDownloadView.STATE_DOWNLOADING) {
      retVal = GameLet.dataFileName;
    }
    else {
      if (ResourceDownloader.instance.currentFileName == null) {
        retVal = FileUtils.getString(R.string.IDS_SPECIAL_FILLER_FILENAME);
      } else {
        retVal = ResourceDownloader.instance.currentFileName;
      }
    }
    
    return retVal;
  }
  
  private String getOptionLabel(int id) {
    String retVal;
    
    // Maps the three SD-prompt ids to their labels; any other id yields the literal text "null".
    if (id == ID_SDMOUNT_OVERRIDE) {
      retVal = FileUtils.getString(R.string.IDS_SD_STARTUP_OVERRIDE);
    }
    else if (id == ID_SDMOUNT_RETRY) {
      retVal = FileUtils.getString(R.string.IDS_SD_STARTUP_RETRY);
    }
    else if (id == ID_SDMOUNT_QUIT) {
      retVal = FileUtils.getString(R.string.IDS_SD_STARTUP_QUIT);
    }
    else {
      retVal = "null";
    }
    
    return retVal;
  }
  
  private boolean isDownloadState(int state) {
    // These three states show the ad banner and move the tooltip to the top edge when ads are
    // enabled.
    return state == STATE_DOWNLOADING || state == STATE_PREPARING || state == STATE_DOWNLOADING_SPECIAL;
  }
  
  private void loadTextSizes() {
    // Must run before init builds its paints, because every paint copies textSize at creation.
    textSize = FileUtils.scaleTo480(24);
    padding = FileUtils.scaleTo480(6);
    tooltipSize = FileUtils.scaleTo480(39);
  }
  
  private int getDownloadTotal() {
    int retVal;
    
    retVal = 0;
    
    // Without useSpecialFile the main data file is what gets downloaded (STATE_DOWNLOADING).
    if (!useSpecialFile) {
      retVal += (int) GameLet.resFileSize;
    } else if (ResourceDownloader.instance.hasSpecialFiles()) {
      retVal += ResourceDownloader.instance.getExpectedSize();
    }
    
    return retVal;
  }

  private void showWifiWarning() {
	  // Shown at most once per view, and only when FileUtils reports no Wi-Fi connection; the
	  // dialog has a single OK button.
	  if (!wifiWarningShown && !FileUtils.isWifiConnected()) {
		  FileUtils.showDialog(
				  	  FileUtils.getString(R.string.IDS_DOWNLOAD_WIFI_POPUP_TITLE), 
				  	  FileUtils.getString(R.string.IDS_DOWNLOAD_WIFI_WARNING),
				  	  FileUtils.getString(R.string.IDS_OK));
		  wifiWarningShown = true;
	  }
  }

  public void onTick(int millis) {
    int dialogId;

    // -2 means no button or tooltip was pressed since the previous tick.
    dialogId = -2;
    if (activeDialog != null) {
      dialogId = activeDialog.getId();
    }
    
    for(int i = 0; widgets != null && i < widgets.size(); ++i) {
      final BaseWidget widget = (BaseWidget) widgets.elementAt(i);
      if (widget != null) {
        // Each widget gets the frame delta before any state logic runs.
        widget.setState(millis);
      }
    }

    // Left unchanged, this tells setState that no transition happens this tick.
    int nextState = STATE_START;

    switch (state) {
    case STATE_START:
    case STATE_WARNING_SD: {
      boolean cleared;

      // When cleanOldSdDir returns true, the storage checks below are skipped for this tick.
      cleared = FileUtils.cleanOldSdDir();
      
      // show an SD card prompt if the data file isn't in phone memory
      promptMessage = null;
      File dataFile = new File(FileUtils.getSaveFilePath());
      // Storage is only inspected when the downloader is paused and the phone-memory copy is
      // missing; otherwise no prompt is built.
      if (!cleared && ResourceDownloader.instance.paused && !dataFile.exists()) {
        String sdState = Environment.getExternalStorageState();

        GameDebug.logWarning("SD storage state: " + sdState);

        // sdcard is mounted on a computer
        if (sdState.equals(Environment.MEDIA_SHARED)) {
          promptMessage = String.format(FileUtils.getString(R.string.IDS_SD_STARTUP_COMPUTER_ACCESSING), FileUtils.getString(R.string.app_name));
          option1Id = ID_SDMOUNT_RETRY;
          option2Id = ID_SDMOUNT_QUIT;
        }
        // sdcard is being checked for errors
        else if (sdState.equals(Environment.MEDIA_CHECKING)) {
          promptMessage = String.format(FileUtils.getString(R.string.IDS_SD_STARTUP_CHECKING), FileUtils.getString(R.string.app_name));
          option1Id = ID_SDMOUNT_RETRY;
          option2Id = ID_SDMOUNT_QUIT;
        }
        // sdcard is not present
        else if (sdState.equals(Environment.MEDIA_REMOVED) || sdState.equals(Environment.MEDIA_BAD_REMOVAL)) {
          promptMessage = String.format(FileUtils.getString(R.string.IDS_SD_STARTUP_NO_SD_CARD), FileUtils.getString(R.string.app_name));
          option1Id = ID_SDMOUNT_OVERRIDE;
          option2Id = ID_SDMOUNT_QUIT;
        }
        // sdcard is present but not mounted
        else if (sdState.equals(Environment.MEDIA_NOFS) || sdState.equals(Environment.MEDIA_UNMOUNTABLE) || sdState.equals(Environment.MEDIA_UNMOUNTED)) {
          promptMessage = String.format(FileUtils.getString(R.string.IDS_SD_STARTUP_GENERIC_UNMOUNTED), FileUtils.getString(R.string.app_name));
          option1Id = ID_SDMOUNT_OVERRIDE;
          option2Id = ID_SDMOUNT_QUIT;
        }
        // default case: the data file doesn't exist on phone or sdcard
        else if (!(new File(FileUtils.getExternalFilePath()).exists())) {
          promptMessage = String.format(FileUtils.getString(R.string.IDS_SD_STARTUP_WRONG_SD_CARD), FileUtils.getString(R.string.app_name));
          option1Id = ID_SDMOUNT_OVERRIDE;
          option2Id = ID_SDMOUNT_QUIT;
        }
      }

      // Example: with no prompt and the downloader marked complete, the next state is
      // STATE_RESUME. With no prompt and not complete, it is STATE_TEST_FILE. Any prompt goes to
      // STATE_SD_MOUNT_ERROR.
      nextState = promptMessage == null ? (ResourceDownloader.instance.complete ? STATE_RESUME : STATE_TEST_FILE) : STATE_SD_MOUNT_ERROR;
      break;
    }
    case STATE_TEST_FILE:
      if (testDone) {
        // Pending special files skip downloading. Coming from startup with a phone copy present,
        // the user chooses play or delete; every other case goes straight to STATE_PLAY.
        if (useSpecialFile && specialPending) {
          nextState = previousState == STATE_START ? (phoneFileExists() ? STATE_PLAY_OR_DELETE : STATE_PLAY) : STATE_PLAY;
        } else if (useSpecialFile && ResourceDownloader.instance.hasSpecialFiles()) {
          nextState = STATE_RESUME;
        } else if (previousState == STATE_START) {
          // Only results[0] is read: zero or less sends the user to choose a destination, and
          // anything above it offers to resume.
          int[] results = new int[3];
          ResourceDownloader.instance.computeProgress(results);
          if (results[0] <= 0) {
            nextState = STATE_SELECT_DEST;
          } else {
            nextState = STATE_RESUME;
          }
          ResourceDownloader.instance.initStatus();
        } else if (previousState == STATE_DOWNLOADING || previousState == STATE_DOWNLOADING_SPECIAL || previousState == STATE_PREPARING) {
          if (useSpecialFile) {
            if (errorMessage == null) {
              errorMessage = FileUtils.getString(R.string.IDS_SPECIAL_DOWNLOAD_FAILED_CHECK);
            }
          } else {     
            if (fileError == null) {
              fileError = FileUtils.getString(R.string.IDS_DOWNLOAD_FAILED_COULD_NOT_SAVE);
            }
            errorMessage = fileError;
          }
          
          nextState = STATE_ERROR;
        }
      } else {
        // testDownloadFile runs inline, so testDone is usually set before the next tick.
        if (!testingFile) {
          testDownloadFile();
        }
      }
      break;
    case STATE_SELECT_DEST:
      if (backPressed) {
        nextState = STATE_CLOSING;
      } else if (dialogId == ID_PHONE_MEMORY) {
        usePhoneMemory = true;
        nextState = useSpecialFile ? STATE_DOWNLOADING_SPECIAL : STATE_DOWNLOADING;
      } else if (dialogId == ID_SD_CARD) {
        // A null external files directory means SD storage is unavailable, so the choice becomes
        // an error instead of a download.
        if (FileUtils.getExternalFilesDir() == null) {
          errorMessage = FileUtils.getString(R.string.IDS_DOWNLOAD_FAILED_NO_SD_CARD);
          nextState = STATE_ERROR;
        } else {
          nextState = useSpecialFile ? STATE_DOWNLOADING_SPECIAL : STATE_DOWNLOADING;
          usePhoneMemory = false;
        }
      }
      break;
    case STATE_DOWNLOADING:
    case STATE_DOWNLOADING_SPECIAL:
      // Index 0 is normally the TitleBar, so the progress text sits at index 1. After
      // layoutAdBanner removes the title bar, it is at index 0.
      if (widgets.size() > 0) {
        BaseWidget w = (BaseWidget)widgets.elementAt(0);
        
        if (!(w instanceof TextElement) && widgets.size() > 1) {
          w = (BaseWidget)widgets.elementAt(1);
        }
        
        if (w instanceof TextElement) {
          String prompt = "";
  
          // The progress text is rewritten every tick. Please-wait wins, and a plain download with
          // special files present uses the two-part special text.
          if (pleaseWait) {
            prompt = FileUtils.getString(R.string.IDS_PLEASE_WAIT);
          } else if (state == STATE_DOWNLOADING && !ResourceDownloader.instance.hasSpecialFiles()) {
            prompt = String.format(FileUtils.getString(R.string.IDS_DOWNLOADING), FileUtils.formatWithCommas(getDownloadedSize(state)), FileUtils.formatWithCommas(getDownloadTotal()));
          } else if (state == STATE_DOWNLOADING_SPECIAL || state == STATE_DOWNLOADING) {
            prompt = String.format(FileUtils.getString(R.string.IDS_SPECIAL_DOWNLOADING_PART_1), FileUtils.formatWithCommas(getDownloadedSize(state)), FileUtils.formatWithCommas(getDownloadTotal()))
                   + String.format(FileUtils.getString(R.string.IDS_SPECIAL_DOWNLOADING_PART_2), getDownloadFileName(state));
          }
  
          ((TextElement)w).setText(prompt);
        }
      }
      
      if(hasError) { 
        nextState = STATE_ERROR;
      } else if(downloadComplete && !(state == STATE_DOWNLOADING && ResourceDownloader.instance.hasSpecialFiles())) {
        nextState = BuildSettings.adsEnabled ? STATE_PREPARING : STATE_TEST_FILE;
      } else if (backPressed) {
        // Back does not cancel the download here; it only switches the text to please-wait.
        pleaseWait = true;
      }
      break;
    case STATE_PREPARING:
      // The countdown only advances while the game is not idle. Example: at about 100 ms per tick,
      // 10000 ms lasts roughly 100 ticks. Back closes the app at once, but only while counting
      // down.
      if (progressCountdown > 0) {
        if (!FileUtils.isGameIdle()) {
          progressCountdown -= millis;
          if (backPressed) {
            GameLet.instance.finishApp();
          }
        }
      } else {
        nextState = STATE_TEST_FILE;
      }
      break;
    case STATE_ERROR:
      if (backPressed) {
        nextState = STATE_CLOSING;
      } else if (dialogId == ID_RETRY_ERROR) {
        // Retry goes to resume if the downloader is complete, back to testing after a special
        // download, and otherwise to choosing a destination.
        nextState = ResourceDownloader.instance.complete ? STATE_RESUME : (previousState == STATE_DOWNLOADING_SPECIAL ? STATE_TEST_FILE : STATE_SELECT_DEST);
      } else if (dialogId == ID_EXIT_ERROR) {
        nextState = STATE_CLOSING;
      }
      break;
    case STATE_RESUME:
      if (backPressed) {
        nextState = STATE_CLOSING;
      } else if (dialogId == ID_RESUME) {
        // Resuming onto SD storage re-checks that the external directory is still available.
        if (!usePhoneMemory && FileUtils.getExternalFilesDir() == null) {
          errorMessage = FileUtils.getString(R.string.IDS_DOWNLOAD_FAILED_NO_SD_CARD);
          nextState = STATE_ERROR;
        } else {
          nextState = useSpecialFile ? STATE_DOWNLOADING_SPECIAL : STATE_DOWNLOADING;
        }
      } else if (dialogId == ID_RESTART) {
        nextState = STATE_RESTART_CONFIRM;
      }
      break;
    case STATE_RESTART_CONFIRM:
      if (backPressed) {
        nextState = STATE_RESUME;
      } else if (dialogId == ID_RESTART_CONFIRM_YES) {
        // Restart discards everything in this order: unpause, delete special files, delete the
        // data file, clear the complete flag, then persist that status before asking for a
        // destination again.
        ResourceDownloader.instance.setPaused(false);
        ResourceDownloader.instance.deleteSpecialFiles();
        deleteDownloadFile();
        ResourceDownloader.instance.complete = false;
        ResourceDownloader.instance.saveStatus();
        nextState = STATE_SELECT_DEST;
      } else if (dialogId == ID_RESTART_CONFIRM_NO) {
        nextState = STATE_RESUME;
      }
      break;
    case STATE_PLAY_OR_DELETE:
      if (backPressed) {
        nextState = STATE_CLOSING;
      } else if (dialogId == ID_PLAY) {
        nextState = STATE_PLAY;
      } else if (dialogId == ID_DELETE) {
        nextState = STATE_DELETE_CONFIRM;
      }
      break;
    case STATE_DELETE_CONFIRM:
      if (backPressed) {
        nextState = STATE_PLAY_OR_DELETE;
      } else if (dialogId == ID_DELETE_YES) {
        nextState = STATE_DELETING;
      } else if (dialogId == ID_DELETE_NO) {
        nextState = STATE_PLAY_OR_DELETE;
      }
      break;
    case STATE_DELETING:
      if (backPressed || touchDown) {
        nextState = STATE_CLOSING;
      }
      break;
    case STATE_AIRMAIL_PROMPT:
      if (backPressed || dialogId == ID_AIRMAIL_NO) {
        // Back counts as declining; the opt-in is stored as 0 or 1 before the game starts.
        AirmailState.setOptIn(0);
        nextState = STATE_STARTING_GAME;
      } else if (dialogId == ID_AIRMAIL_YES) {
        AirmailState.setOptIn(1);
        nextState = STATE_STARTING_GAME;
      }
      break;
    case STATE_STARTING_GAME:
      // The state stays STATE_STARTING_GAME because nextState is left at STATE_START; the start
      // message goes out once the window has focus.
      if (!focusGained && hasWindowFocus()) {
        focusGained = true;
        GameLet.instance.postStartMessage();
      }
      break;
    case STATE_PLAY:
      if (backPressed) {
        nextState = STATE_CLOSING;
      } else if (dialogId == 13) {
        nextState = STATE_AIRMAIL_PROMPT;
      } else if (dialogId == 14) {
        nextState = STATE_CLOSING;
      }
      break;
    case STATE_SD_MOUNT_ERROR:
      // Override runs the same discard sequence as a confirmed restart, then reruns the startup
      // check.
      if (dialogId == ID_SDMOUNT_OVERRIDE) {
        ResourceDownloader.instance.setPaused(false);
        ResourceDownloader.instance.deleteSpecialFiles();
        deleteDownloadFile();
        ResourceDownloader.instance.complete = false;
        ResourceDownloader.instance.saveStatus();
        nextState = STATE_WARNING_SD;
      } else if (dialogId == ID_SDMOUNT_RETRY) {
        nextState = STATE_WARNING_SD;
      } else if (dialogId == ID_SDMOUNT_QUIT || backPressed) {
        nextState = STATE_CLOSING;
      }
      break;
    default:
      GameDebug.logWarning("onTick() unhandled state: " + nextState);
      break;
    }

    // A pressed tooltip shows its title and text in a dialog with an OK button. This does not stop
    // a transition chosen above.
    if (dialogId == ID_TOOLTIP) {
      FileUtils.showDialog(
    		  ((PulseTooltip) activeDialog).getTitle(), 
    		  ((PulseTooltip) activeDialog).getText(), 
    		  FileUtils.getString(R.string.IDS_OK));
    }

    // Input is cleared before setState, so the new state's widgets never see a press meant for the
    // old ones.
    touchDown = false;
    backPressed = false;

    activeDialog = null;

    // Ads are ticked with the same frame delta as the widgets.
    if (Ads.instance != null) {
        Ads.instance.tick(millis);
    }
    
    // Passing STATE_START here leaves state and widgets untouched.
    setState(nextState);
  }

  public void init(int width, int height) {
    // Must run before the first onDraw. It sets the sizes, drawables and paints that setState and
    // onDraw use, and makes the view focusable for key input.
    GameDebug.logWarning("~~ init(" + width + ", " + height + ")");

    loadTextSizes();

    current = this;

    screenWidth = width;
    screenHeight = height;

    if (!ResourceDownloader.instance.complete) {
    }

    // The phone copy wins over the SD copy. With neither present, the complete flag is cleared so
    // the startup check goes to testing instead of resume.
    if (phoneFileExists()) {
      usePhoneMemory = true;
    } else if (sdFileExists()) {
      usePhoneMemory = false;
    } else {
      ResourceDownloader.instance.complete = false;
    }

    // initialize image
    mutedLogo = FileUtils.getDrawable(R.drawable.glu_logo_muted);
    // setState sizes the tooltip from this icon, so init must come before any transition that adds
    // a tooltip.
    aboutIcon = FileUtils.getDrawable(R.drawable.gns_about);

    colorFilter = new LightingColorFilter(0xFF000000, 0xFFFFF716);

    // initialize paints
    leftTextPaint = new Paint();
    // The four paints differ only in colour, alignment and fake bold, and all use the textSize
    // scaled just above.
    leftTextPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
    leftTextPaint.setColor(Color.WHITE);
    leftTextPaint.setTextSize(textSize);
    leftTextPaint.setTextAlign(Paint.Align.LEFT);
    leftTextPaint.setFilterBitmap(true);
    leftTextPaint.setAntiAlias(true);

    blackTextPaint = new Paint();
    blackTextPaint.setColor(Color.BLACK);
    blackTextPaint.setTextSize(textSize);
    blackTextPaint.setTextAlign(Paint.Align.CENTER);
    blackTextPaint.setFilterBitmap(true);
    blackTextPaint.setAntiAlias(true);

    centerTextPaint = new Paint();
    centerTextPaint.setColor(Color.WHITE);
    centerTextPaint.setTextSize(textSize);
    centerTextPaint.setTextAlign(Paint.Align.CENTER);
    centerTextPaint.setFilterBitmap(true);
    centerTextPaint.setAntiAlias(true);

    labelPaint = new Paint();
    labelPaint.setColor(Color.WHITE);
    labelPaint.setTextSize(textSize);
    labelPaint.setTextAlign(Paint.Align.LEFT);
    labelPaint.setFilterBitmap(true);
    labelPaint.setAntiAlias(true);

    // Focus lets key events reach onKeyUp, where the back key is captured.
    setFocusable(true);
    setFocusableInTouchMode(true);
  }

  /**
   * Only buttons and tooltips become activeDialog. onTick reads its id once and clears it.
   */
  public void setDialog(BaseWidget dialog) {
    // Widgets of any other type are ignored, so they can never trigger a transition.
    if (dialog instanceof ButtonElement || dialog instanceof PulseTooltip) {
      this.activeDialog = dialog;
    }
  }

  public void addMessage(String text) {
    TextElement message;
    int headerSize;

    // The message starts at the top of widget 0, or 0 when the list is empty, and fills the rest
    // of the screen inside the side padding.
    headerSize = getHeaderHeight();

    message = new TextElement(text);
    message.setBounds(padding, headerSize, screenWidth - (padding << 1), screenHeight - headerSize);
    widgets.addElement(message);
  }

  public void addChoices(String message, int id1, String option1, int id2, String option2) {
    int headerSize, buttonTop, buttonHalf;

    headerSize = getHeaderHeight();

    // Buttons start two thirds of the way down the area below the header. Example: height 800,
    // header 0, width 480, padding 6 gives buttonTop 533, buttons 228 wide at x 6 and x 246.
    buttonTop = headerSize + ((2 * (screenHeight - headerSize)) / 3);
    buttonHalf = screenWidth >> 1;

    TextElement e = new TextElement(message);
    e.setBounds(padding, headerSize, screenWidth - (padding << 1), buttonTop - headerSize);
    widgets.addElement(e);

    ButtonElement button = new ButtonElement(option1, id1);
    // A height of 0 is passed for both buttons; only the left edge, top and width are set here.
    button.setBounds(padding, buttonTop, buttonHalf - (padding << 1), 0);
    widgets.addElement(button);

    button = new ButtonElement(option2, id2);
    button.setBounds(padding + buttonHalf, buttonTop, buttonHalf - (padding << 1), 0);
    widgets.addElement(button);
  }

  public boolean phoneFileExists() {
    File file;
    boolean retVal;

    file = new File(FileUtils.getSaveFilePath());
    // A directory at the save path does not count as the file.
    retVal = file.exists() && !file.isDirectory();

    return retVal;
  }

  public void setState(int newState) {
    // STATE_START is the "no change" value returned by onTick. Passing it does nothing, not even
    // a widget rebuild.
    if (newState != STATE_START) {
      GameDebug.logWarning("newState=" + newState);

      // If index 0 is no longer a TitleBar, for example after layoutAdBanner, the whole list is
      // rebuilt. Otherwise everything after the title bar is removed.
      if (widgets.size() > 0 && !(widgets.elementAt(0) instanceof TitleBar)) {
        widgets.removeAllElements();
      }

      if (widgets.size() == 0) {
        TitleBar titleBar = new TitleBar(FileUtils.getString(R.string.app_name));
        titleBar.setBounds(0, 0, screenWidth, 0);
        widgets.addElement(titleBar);
      } else {
        while (widgets.size() > 1) {
          widgets.removeElementAt(1);
        }
      }

      int results[];
      
      switch (newState) {
      // useSpecialFile and testDone are forced to true here. specialPending is cleared, so the
      // else branch below is never taken. onTick then handles STATE_TEST_FILE on the next tick
      // using these values, without calling testDownloadFile.
      case STATE_TEST_FILE:
    	useSpecialFile = true;
        testDone = true;
        specialPending = false;
        if (!specialPending) {
          // With no recorded progress this recurses into STATE_SELECT_DEST and returns, so state
          // is set by the nested call and the code below never runs for this call.
          results = new int[3];
          ResourceDownloader.instance.computeProgress(results);
          if(results[0] <= 0) {
            setState(STATE_SELECT_DEST); 
            return;
          }
          // verifySpecialFiles decides whether special files are still pending, and that value is
          // stored before branching on it.
          specialPending = ResourceDownloader.instance.verifySpecialFiles();
          if (specialPending) {
            // While special files are still pending, the downloader stays paused. onTick then
            // routes to play or play-or-delete.
            ResourceDownloader.instance.setPaused(specialPending);
            break;
          }
          // When nothing is pending but the downloader is still paused, it is unpaused and any
          // special files are deleted.
          if (!specialPending && ResourceDownloader.instance.paused) {
            ResourceDownloader.instance.setPaused(false);
            ResourceDownloader.instance.deleteSpecialFiles();
          }
        } else {
          results = new int[3];
          ResourceDownloader.instance.computeProgress(results);
          if(results[0] <= 0) {
            specialPending = false;
            if (ResourceDownloader.instance.paused) {
              ResourceDownloader.instance.deleteSpecialFiles();
            }
            ResourceDownloader.instance.setPaused(false);
            break;
          }
        }
        break;
      case STATE_SELECT_DEST:
      {
          String message;

          message = "";

          // A checksum message from the last test is shown above the prompt only when arriving
          // from STATE_TEST_FILE.
          if (previousState == STATE_TEST_FILE && fileError != null) {
            message += fileError + "\n";
          }

          if (useSpecialFile) {
            message = message + String.format(FileUtils.getString(R.string.IDS_DOWNLOAD_PROMPT_WITH_SPECIAL), FileUtils.formatKilobytes(getDownloadTotal()));
          } else {
            message = message + String.format(FileUtils.getString(ResourceDownloader.instance.hasSpecialFiles() ? R.string.IDS_DOWNLOAD_PROMPT_WITH_SPECIAL
                                                                                                                : R.string.IDS_DOWNLOAD_PROMPT), FileUtils.formatKilobytes(getDownloadTotal()));
          }

          addChoices(
                  message, 
                  ID_PHONE_MEMORY, 
                  FileUtils.getString(R.string.IDS_DOWNLOAD_OPTION_PHONE_MEMORY),
                  ID_SD_CARD, 
                  FileUtils.getString(R.string.IDS_DOWNLOAD_OPTION_SD_CARD));
          break;
      }
      case STATE_DOWNLOADING:
      {
    	showWifiWarning();

        // existingFileSize is read from disk only when the downloader reports complete; otherwise
        // the progress starts at 0.
        if (ResourceDownloader.instance.complete) {
          existingFileSize = getFileSize();
        } else {
          existingFileSize = 0;
        }

        String message = String.format(FileUtils.getString(R.string.IDS_DOWNLOADING), FileUtils.formatWithCommas(getDownloadedSize(newState)), FileUtils.formatWithCommas(getDownloadTotal()));

        if (ResourceDownloader.instance.hasSpecialFiles()) {
            message = message + String.format(FileUtils.getString(R.string.IDS_SPECIAL_DOWNLOADING_PART_2), getDownloadFileName(newState));
        }

        addMessage(message);

        // The storage choice decides both the final path and the temp path used while downloading.
        if (usePhoneMemory) {
          downloadPath = FileUtils.getSaveFilePath();
          downloadTempPath = FileUtils.getTempPath();
        } else {
          downloadPath = FileUtils.getExternalFilePath();
          downloadTempPath = FileUtils.getSdTempPath();
        }

        // Flags are reset before the downloader starts, so values left from an earlier attempt
        // cannot end this one at once.
        errorMessage = null;
        downloadComplete = false;
        hasError = false;
        pleaseWait = false;
        // Plain downloads call startVerify, while the special path below calls startDownload after
        // creating a placeholder.
        ResourceDownloader.instance.startVerify();
        break;
      }
      case STATE_PREPARING:
        // Milliseconds; onTick lowers this by each frame delta while the game is not idle.
        progressCountdown = 10000;
        addMessage(FileUtils.getString(R.string.IDS_PREPARING));
        break;
      case STATE_DOWNLOADING_SPECIAL:
      {
        showWifiWarning();
        // Clearing the name makes the first text use the filler name. Here state still holds the
        // previous state, so getDownloadFileName returns GameLet.dataFileName when coming from
        // STATE_DOWNLOADING.
        ResourceDownloader.instance.currentFileName = null;
        addMessage(String.format(FileUtils.getString(R.string.IDS_SPECIAL_DOWNLOADING_PART_1), FileUtils.formatWithCommas(getDownloadedSize(state)), FileUtils.formatWithCommas(getDownloadTotal()))
               + String.format(FileUtils.getString(R.string.IDS_SPECIAL_DOWNLOADING_PART_2), getDownloadFileName(state)));

        String otherPath;
        
        if (usePhoneMemory) {
          downloadPath = FileUtils.getSaveFilePath();
          downloadTempPath = FileUtils.getTempPath();
          otherPath = FileUtils.getExternalFilePath();
        } else {
          downloadPath = FileUtils.getExternalFilePath();
          downloadTempPath = FileUtils.getSdTempPath();
          otherPath = FileUtils.getSaveFilePath();
        }

        GameDebug.logWarning("Download filename is: " + downloadPath);

        // Any copy at the other storage location is deleted, so only the chosen location holds the
        // file.
        File otherFile = new File(otherPath);
        if (otherFile.exists()) {
          otherFile.delete();
        }

        // The placeholder file is created at the final path before the download starts.
        ResourceDownloader.instance.createPlaceholderFile(downloadPath);
        
        errorMessage = null;
        downloadComplete = false;
        hasError = false;
        pleaseWait = false;
        ResourceDownloader.instance.startDownload();
        break;
      }
      case STATE_ERROR:
        // Shows whatever errorMessage the transition that led here set.
        addChoices(
                errorMessage, 
                ID_RETRY_ERROR, 
                FileUtils.getString(R.string.IDS_RETRY), 
                ID_EXIT_ERROR, 
                FileUtils.getString(R.string.IDS_EXIT));
        break;
      case STATE_RESUME:
      {
            String whichSDMessage;
            // The resume prompt names the storage location chosen earlier, using the same labels
            // as the destination buttons.
            if (usePhoneMemory) {
                whichSDMessage = FileUtils.getString(R.string.IDS_DOWNLOAD_OPTION_PHONE_MEMORY);
            } else {
                whichSDMessage = FileUtils.getString(R.string.IDS_DOWNLOAD_OPTION_SD_CARD);
            }
            
          addChoices(
                  String.format(FileUtils.getString(R.string.IDS_DOWNLOAD_RESUME_PROMPT), whichSDMessage), 
                  ID_RESUME, 
                  FileUtils.getString(R.string.IDS_RESUME), 
                  ID_RESTART, 
                  FileUtils.getString(R.string.IDS_RESTART));
        break;
      }
      case STATE_RESTART_CONFIRM:
        addChoices(
                FileUtils.getString(R.string.IDS_RESTART_CONFIRM), 
                ID_RESTART_CONFIRM_YES, 
                FileUtils.getString(R.string.IDS_YES), 
                ID_RESTART_CONFIRM_NO, 
                FileUtils.getString(R.string.IDS_NO));
        break;
      case STATE_PLAY_OR_DELETE:
            addChoices(
                    FileUtils.getString(R.string.IDS_PLAY_OR_DELETE_PROMPT), 
                    ID_PLAY, 
                    FileUtils.getString(R.string.IDS_PLAY), 
                    ID_DELETE, 
                    FileUtils.getString(R.string.IDS_DELETE));
        break;
      case STATE_DELETE_CONFIRM:
      {
    	  String message = "";
    	  // The confirmation shows the size that will be removed, formatted as kilobytes from
    	  // getDownloadTotal.
    	  message += String.format(FileUtils.getString(R.string.IDS_DELETE_CONFIRM), FileUtils.formatKilobytes(getDownloadTotal()));
    	  addChoices(
             message, 
             ID_DELETE_YES, 
             FileUtils.getString(R.string.IDS_YES), 
             ID_DELETE_NO, 
             FileUtils.getString(R.string.IDS_NO));
        break;
      }
      case STATE_DELETING:
      {
        // Special files are deleted, but only the phone-memory copy of the data file is removed
        // here. The message reflects whether that delete succeeded.
        ResourceDownloader.instance.setPaused(false);
        ResourceDownloader.instance.deleteSpecialFiles();
        File selectedFile = new File(FileUtils.getSaveFilePath());
        GameDebug.logWarning("Deleting " + selectedFile.getAbsolutePath());
        if (selectedFile.delete()) {
          deleteMessage = FileUtils.getString(R.string.IDS_DELETE_SUCCESS);
        } else {
          deleteMessage = FileUtils.getString(R.string.IDS_DELETE_FAILED);
        }
        addMessage(deleteMessage);
        break;
      }
      case STATE_PLAY:
        // the push opt-in prompt goes on to the game itself once answered or when push is off
        setState(STATE_AIRMAIL_PROMPT);
        // Returning skips the tooltip, the state bookkeeping and the ad handling below, which the
        // nested call has already done.
        return;
      case STATE_AIRMAIL_PROMPT:
        // The push opt-in is asked only when push is enabled and not yet answered; otherwise the
        // flow goes straight to starting the game.
        if (BuildSettings.pushEnabled && !AirmailState.isPromptAnswered()) {
          addChoices(
                  String.format(FileUtils.getString(R.string.IDS_AIRMAIL_PROMPT), FileUtils.getString(R.string.app_name)), 
                  ID_AIRMAIL_YES, 
                  FileUtils.getString(R.string.IDS_YES), 
                  ID_AIRMAIL_NO, 
                  FileUtils.getString(R.string.IDS_NO));
        } else {
          setState(STATE_STARTING_GAME);
          return;
        }
        break;
      case STATE_STARTING_GAME:
        break;
      case STATE_CLOSING:
        // finishApp runs during the transition itself, not on a later tick.
        GameLet.instance.finishApp();
        break;
      case STATE_SD_MOUNT_ERROR:
        // promptMessage and the two option ids were set by onTick's startup check just before this
        // transition.
        addChoices(
                promptMessage, 
                option1Id, 
                getOptionLabel(option1Id), 
                option2Id, 
                getOptionLabel(option2Id));
        break;
      default:
        GameDebug.logWarning("newState() unhandled state: " + newState);
        break;
      }

      String tooltip = null;
      
      if (newState == STATE_SELECT_DEST) {
        // The platform check picks which tooltip string to use. Download states append an addendum
        // only on the newer branch.
        tooltip = GameLet.instance.sdkVersion < 5 ? FileUtils.getString(R.string.IDS_DOWNLOAD_PROMPT_TOOLTIP_16) : FileUtils.getString(R.string.IDS_DOWNLOAD_PROMPT_TOOLTIP);
      } else if (newState == STATE_DOWNLOADING || newState == STATE_DOWNLOADING_SPECIAL) {
        tooltip = GameLet.instance.sdkVersion < 5 ? FileUtils.getString(R.string.IDS_DOWNLOAD_PROMPT_TOOLTIP_16) : FileUtils.getString(R.string.IDS_DOWNLOAD_PROMPT_TOOLTIP) + " " + FileUtils.getString(R.string.IDS_DOWNLOADING_TOOLTIP_ADDENDUM);
      }

      if (tooltip != null) {
        // In a download state with ads the tooltip sits at the top edge with half the offset.
        // Otherwise it sits below the title bar. Example: tooltipSize 39 gives an offset of 19 or
        // 39.
        int headerBottom = isDownloadState(newState) && BuildSettings.adsEnabled ? 0 : TitleBar.getBarHeight();
        int verticalOffset = headerBottom == 0 ? (tooltipSize >> 1) : tooltipSize;
        int horizontalOffset = tooltipSize;

        PulseTooltip tip = new PulseTooltip(tooltip);
        // The tooltip is the about icon's size, right-aligned with a margin of tooltipSize from
        // the screen edge.
        tip.setBounds(FileUtils.getScreenWidth() - aboutIcon.getIntrinsicWidth() - horizontalOffset, headerBottom + verticalOffset, aboutIcon.getIntrinsicWidth(), aboutIcon.getIntrinsicHeight());
        widgets.addElement(tip);
      }

      // Updated only here, so previousState is the state that was active before this real change,
      // which the next onTick branches read.
      previousState = state;
      state = newState;

      // Ads show only in the three download states; the banner is laid out after the widgets for
      // that state exist.
      if (isDownloadState(state)) {
        Ads.instance.show();
        layoutAdBanner();
      } else {
        Ads.instance.hide();
      }
    }
  }

  public boolean sdFileExists() {
    File file;
    boolean retVal;

    file = new File(FileUtils.getExternalFilePath());
    // A directory at the external path does not count as the file.
    retVal = file.exists() && !file.isDirectory();

    return retVal;
  }

  public void deleteDownloadFile() {
    File file;

    // The phone copy is tried first, and the SD copy is deleted only when no phone copy exists, so
    // at most one file goes per call.
    file = new File(FileUtils.getSaveFilePath());

    if (file.exists()) {
      file.delete();
    } else {
      file = new File(FileUtils.getExternalFilePath());
      if (file.exists()) {
        file.delete();
      }
    }
  }

  /**
   * Returns the length of the phone copy, otherwise of the SD copy, otherwise 0, narrowed to int.
   */
  public int getFileSize() {
    File file;
    int retVal;

    retVal = 0;

    file = new File(FileUtils.getSaveFilePath());

    if (file.exists()) {
      retVal = (int)(file.length());
    } else {
      file = new File(FileUtils.getExternalFilePath());
      if (file.exists()) {
        retVal = (int)(file.length());
      }
    }

    return retVal;
  }

  public int getHeaderHeight() {
    // Returns the top of widget 0, which is the title bar while it is present, or 0 when the list
    // is empty.
    return widgets.size() == 0 ? 0 : ((BaseWidget)widgets.elementAt(0)).top;
  }

  public void layoutAdBanner() {
    TextElement text = null;

    // Does nothing unless ads are enabled and widget 1 is a TextElement.
    if (!BuildSettings.adsEnabled) {
      return;
    }

    if (widgets.size() >= 2 && widgets.elementAt(1) instanceof TextElement) {
      text = (TextElement)widgets.elementAt(1);
      // Portrait text fills the screen above the banner; landscape text is one text line tall.
      if (FileUtils.isPortrait()) {
        text.setBounds(0, 0, screenWidth, screenHeight - AdBanner.getBannerHeight());
      } else {
        text.setBounds(0, 0, screenWidth, textSize);
      }
    }

    if (text != null) {
      AdElement ad;
      int adHeight, bannerTop;
      
      adHeight = AdBanner.getBannerHeight();

      // add banner after text (so it appears on top)
      widgets.removeElementAt(0);
      
      ad = new AdElement(FileUtils.getString(R.string.IDS_ADS_TAPPING_IS_SAFE));

      // Example: a screen height of 800, banner height 50 and textSize 24 give bannerTop 726.
      bannerTop = FileUtils.getScreenHeight() - adHeight - textSize;
      
      ad.setBounds(0, bannerTop, FileUtils.getScreenWidth(), bannerTop + textSize);
      widgets.addElement(ad);
    }
  }

  /**
   * Runs synchronously from onTick. testingFile guards against re-entry and testDone signals the
   * result. The phone copy is checked before the SD copy.
   */
  public void testDownloadFile() {
    String pathToTest;
    File file;
    boolean fileFound = false;

    // fileError is cleared first, so a stale message cannot survive a passing check.
    fileError = null;

    testingFile = true;

    pathToTest = FileUtils.getSaveFilePath();

    file = new File(pathToTest);

    GameDebug.logWarning("testing: " + pathToTest + "   exists=" + file.exists());

    if (file.exists()) {
      // A null result from performChecksum counts as a good file; any other result is kept as the
      // error text.
      fileError = FileUtils.performChecksum(file);
      fileFound = fileError == null;
    } else {
      pathToTest = FileUtils.getExternalFilePath();
      file = new File(pathToTest);
      GameDebug.logWarning("testing: " + pathToTest + "   exists=" + file.exists());

      if (file.exists()) {
        fileError = FileUtils.performChecksum(file);
        fileFound = (fileError == null);

        if (fileFound) {
          // This is set only on a good SD check and is not cleared here.
          verifiedOnSd = true;
        }
      }
    }

    // A failed checksum on an incomplete download discards the special files and the data file and
    // unpauses the downloader.
    if (fileError != null && !ResourceDownloader.instance.complete) {
      ResourceDownloader.instance.deleteSpecialFiles();
      ResourceDownloader.instance.setPaused(false);
      deleteDownloadFile();
    }
    
    useSpecialFile = fileFound;
    specialPending = ResourceDownloader.instance.verifySpecialFiles();
    // testDone is set last, after the flags it reports on.
    testDone = true;

    testingFile = false;
  }

  /**
   * Timestamp of the previous frame, used to compute the delta passed to onTick.
   */
  public long lastFrameTime = System.currentTimeMillis();

  @Override
  public void onDraw(Canvas canvas) {
    int h, w;

    long now = System.currentTimeMillis();
    // Frame delta passed to onTick. The first frame measures from field initialisation.
    int elapsedTime = (int)(now - lastFrameTime);
    onTick(elapsedTime);
    lastFrameTime = now;

    // In portrait the logo fits the screen width and is centred vertically. Example: width 480,
    // logo 512x256, height 800 gives h 240 and offset 280.
    if (screenHeight > screenWidth) {
      w = screenWidth;
      h = (w * mutedLogo.getIntrinsicHeight()) / mutedLogo.getIntrinsicWidth();
      int offset = (screenHeight - h) >> 1;
      mutedLogo.setBounds(0, offset, w, offset + h);
    } else {
        // In landscape the logo fits the screen height less 60 and is centred both ways.
        h = screenHeight - 60;
        w = (h * mutedLogo.getIntrinsicWidth()) / mutedLogo.getIntrinsicHeight();
        int Woffset = (screenWidth - w) >> 1;
        int Hoffset = (screenHeight - h) >> 1;
        mutedLogo.setBounds(Woffset, Hoffset, Woffset + w, Hoffset + h);
    }

    mutedLogo.draw(canvas);

    // Widgets draw in list order, so later ones, such as the tooltip and ad, appear on top.
    for(int i = 0; i < widgets.size(); ++i) {
      ((BaseWidget)widgets.elementAt(i)).draw(canvas);
    }

    // Redraws every 100 ms while a download worker exists, otherwise every 10 ms. This also paces
    // onTick.
    if (ResourceDownloader.instance.worker != null) {
      postInvalidateDelayed(100);
    } else {
      postInvalidateDelayed(10);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    GameDebug.logWarning("ResFileDownloadView.onKeyDown(" + keyCode + ")");
    // Every key press is consumed; actions are taken on key release.
    return true;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    GameDebug.logWarning("ResFileDownloadView.onKeyUp(" + keyCode + ")");

    // Only the back key has an effect, and onTick reads it on its next tick.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      backPressed = true;
    }

    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int x, y;

    x = (int)event.getX();
    y = (int)event.getY();

    switch(event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      // touchDown is set for any press, and STATE_DELETING uses it to close. Every widget under
      // the finger gets onPress.
      touchDown = true;
      for(int i = 0; i < widgets.size(); ++i) {
        if (((BaseWidget)widgets.elementAt(i)).contains(x, y)) {
          ((BaseWidget)widgets.elementAt(i)).onPress(x, y);
        }
      }
      break;
    case MotionEvent.ACTION_UP:
      // On release, widgets under the finger get onRelease and all others have their pressed state
      // cleared.
      for(int i = 0; i < widgets.size(); ++i) {
        if (((BaseWidget)widgets.elementAt(i)).contains(x, y)) {
          ((BaseWidget)widgets.elementAt(i)).onRelease(x, y);
        } else {
          ((BaseWidget)widgets.elementAt(i)).clearPressed();
        }
      }
      break;
    }

    return true;
  }
}
