package JalreRel;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

//
// Main MIDlet class: manages game startup, sound/prefs, and input commands
//
public class JalreRelMidlet extends MIDlet implements CommandListener {
    Display display;
    //
    // Game configuration: sound toggle, highest level reached, instance reference
    //
    static boolean soundOn=true;         // Whether sound effects are enabled
    static int maxLevel = 1;             // Highest level reached

    static JalreRelMidlet instance;  // Singleton instance for static access
    static Sound[] sounds;         // Sound clips for various game effects
    int score;                     // Score to record once the name is entered
   
    //
    // Name Entry Screen: form with text field and save button for high scores
 
    Command saveCommand;                 // Save/OK button for name form
    Form nameForm;                       // Form for entering player name
    static TextField nameField;          // Text field for player name input
    
    // Main game screen reference
  
    InsectGame gameScreen;               // Game canvas instance
  
    // High scores manager
   
    static HighScores scores;            // Hi-score handler
   
    // User preferences persistence: [soundSetting, maxLevel]
    
    byte[] prefs={0,1};                   // Default: sound=on, level=1

    public void showNameEntry(int score) {
        // The score is kept so that commandAction records it with the name once the form is
        // confirmed.
        this.score=score;   // Remember which score to record
        nameField.setString("");  // Clear any previous name
        Display.getDisplay(this).setCurrent(nameForm);  // Show name form
    }

   
    //
    // commandAction: handle OK button press in name entry form
   
    public void commandAction(Command c, Displayable d) {
        if (c==saveCommand) {
            // Save the score under the player's name in the hi-score table
            scores.addScore(score, nameField.getString());
            // Return to game screen after saving
            Display.getDisplay(this).setCurrent(gameScreen);
        }
    }

  
    //
    // destroyApp: cleanup and persist user preferences before exit
 
    protected void destroyApp(boolean unconditional) {
        // Save sound setting to preferences array
        prefs[0]=0;
        // The stored sound byte is inverted: 0 means sound on and 1 means off, which matches the
        // default array and the check in startApp.
        if (!soundOn) prefs[0]=1;
        // Save the highest level reached to preferences
        prefs[1]=(byte)maxLevel;
        // Persist all preferences to RMS
        savePrefs();
        display.setCurrent(null);
        // Preferences are saved before the platform is told the MIDlet is gone.
        notifyDestroyed();
    } 

    
    //
    // pauseApp: not used, preferences are saved when destroyed
 
    protected void pauseApp() {}

    //
    // startApp: initialize game, load preferences, create GUI elements
    
    protected void startApp() {
        // On a resume after pauseApp the running game and its settings are kept.
        if (gameScreen!=null) return;
        System.gc();  // Force garbage collection to free memory
        instance=this; // Store reference for static access
        
        // Get display object
        display = Display.getDisplay(this);
        
        // Load user preferences from RMS
        loadPrefs();
        // Apply loaded preference values to game settings
        soundOn=(prefs[0]==0);        // Sound enabled if prefs[0]==0
        // The byte is widened to int, so values 0 to 127 come through unchanged.
        maxLevel=prefs[1];            // Highest level from prefs[1]
        
        // Create hi-score manager with RMS storage key
        scores=new HighScores("kinsscores");
        
      
        // Name entry screen setup: Form with text field and OK button
      
        saveCommand=new Command(Assets.labels[0], Command.SCREEN, 1);  // Save button
        nameForm=new Form(Assets.labels[1]);                           // Form title
        // The field accepts at most three characters, so a saved name is never longer than three.
        nameField=new TextField(Assets.labels[2], "", 3, TextField.ANY);  // Name input field
        nameForm.append(nameField);                                // Add field to form
        nameForm.addCommand(saveCommand);                          // Add OK button
        nameForm.setCommandListener(this);                         // This class handles OK press
        
        // Create and show the game screen
        gameScreen = new InsectGame();
        display.setCurrent(gameScreen);
    }

    //
    // loadPrefs: read user preferences from persistent storage
    //
    public void loadPrefs() {
        // If anything fails, the prefs array keeps its current contents, so a failed first read
        // leaves the defaults of sound on and level 1.
        try {
            // Open preferences record store (create if needed)
            RecordStore store=RecordStore.openRecordStore("KIPrefs", true);
            if (store.getNumRecords()!=0) {  // Check if records exist
                // Preferences are always written as the store's first record, and RMS numbers the
                // first record 1, so record 1 holds both bytes.
                prefs=store.getRecord(1);     // Read stored preferences
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // If anything fails, use default preferences
        }
    }
    //
    // savePrefs: write current preferences to persistent storage
   
    public void savePrefs() {
        try {
            // Open preferences record store (create if needed)
            RecordStore store=RecordStore.openRecordStore("KIPrefs", true);
            // A new store is empty, so the first save adds the record and every later save
            // overwrites it in place.
            if (store.getNumRecords()==0) {  // If no records exist yet
                store.addRecord(prefs, 0, prefs.length);  // Create new record
            } else {
                store.setRecord(1, prefs, 0, prefs.length);  // Update existing
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // Preferences couldn't be saved, but continue
        }
    }
}
