/*
 * Runs the game's single activity. onCreate starts interstitial loading, the consent check and the
 * message receiver, and onStart builds the menu through InitMainView unless a GameView already
 * exists. Menu and result buttons all go to onClick, which either replaces the whole content view
 * (game or result_view) or toggles the sound setting stored in shared preferences. mCurScreen
 * records which state is current, and onBackPressed, StartGameTask and displayInterstitial branch
 * on it, so each screen change below also sets it. A back press on the menu picks a plain exit, a
 * rating prompt or the message dialog from a four-step counter kept in preferences.
 */
package com.telvevo.sos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WebCachedImageView;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;
import java.util.Random;

public class MainActivity extends BaseGameActivity
implements View.OnClickListener {
	
    /**
     * Built by createTelvevoMessageDialog; while it is null, a back press on the menu only shows
     * the plain exit confirmation.
     */
    AlertDialog telveVoMessageDialog;
    final static int REQUEST_LEADERBOARD = 10003;
    
    /**
     * Language codes that have their own message file; any other language uses the generic file
     * name.
     */
    final static String[] supportedLangs = {"tr"};
    /**
     * Containers inside activity_main that switchToScreen shows or hides.
     */
    final static int[] SCREENS = {
        R.id.screen_main,
        R.id.screen_wait,
    };
	   
    /**
     * Views in activity_main whose clicks go to onClick; InitMainView attaches the listener again
     * each time it inflates the layout.
     */
    final static int[] CLICKABLES = {
        R.id.button_single_play,
        R.id.button_high_score,
        R.id.button_ad_prefs,
        R.id.button_sound,
        R.id.button_more_games,
        R.id.button_howtoplay,
        R.id.button_two_play
    };
    
    /**
     * Views that get the bold game font after activity_main is inflated.
     */
    final static int[] TEXTVIEWS = {
        R.id.app_name_txt,
        R.id.button_single_play,
        R.id.button_high_score,
        R.id.button_ad_prefs,
        R.id.button_sound,
        R.id.screen_wait_text,
        R.id.button_howtoplay
      
    };
    
    /**
     * Buttons of result_view that SwitchToHelpScreen wires to onClick.
     */
    final static int[] RESULT_CLICKABLES = {
        R.id.btn_result_main_menu,
        R.id.btn_result_new_game
    };
    
    final static int[] RESULT_TEXTVIEWS = {
        R.id.btn_result_main_menu,
        R.id.btn_result_new_game,
        R.id.text_help,
    };
   
 // The current screen identifier
    private int mCurScreen = -1;
    /**
     * Values kept in mCurScreen for states that have no container in SCREENS; the checks elsewhere
     * compare only for equality, so these must stay distinct from each other and from the SCREENS
     * ids. gameFinishedNoScreen is set by onStop.
     */
    private int gameFinishedNoScreen = 51515;
    private int mainScreenId = 11111;
    private int gameScreenId = 12345;
    private int resultScreenId = 56789;
    /**
     * Loaded from preferences in initSoundSettings and passed to each new GameView, so a toggle
     * affects the next game.
     */
    boolean soundOn = true;
    /**
     * Set by the single or two-player button just before SwitchToGameScreen and read when
     * StartGameTask builds the GameView.
     */
    private boolean isPlayingAgainstAndroid = true;
  
    /**
     * Non-null while a game exists; onStart uses it to choose between rebuilding the menu and
     * resuming the game, and leaving a game clears it.
     */
    private GameView gView;
    private AdViewer adViewer;
    private InterstitialAd interstitial;
    ConsentUtils consentUtils;
    TelvevoMessageReceiver telvevoMessageReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MobileAds.initialize(this, getString(R.string.admob_app_id));        
        consentUtils = new ConsentUtils(this);
        // The consent check runs before the first interstitial request, because
        // requestNewInterstitial takes its AdRequest from ConsentUtils and loads nothing when that
        // is null.
        consentUtils.checkConsent();
        InitTelvevoMessageReceiver();
        
        this.interstitial = new InterstitialAd(this);
        this.interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Each closed interstitial triggers the next request, so displayInterstitial usually finds
        // one loaded.
        this.interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        
        // No layout is set yet, so switchToScreen finds none of the SCREENS views and only records
        // screen_wait as current until onStart builds the menu.
        switchToScreen(R.id.screen_wait);       
    }
    
    /**
     * Creates the receiver only once, pointing it at message_<lang>.txt when the device language
     * is listed (for example "tr" gives message_tr.txt) and at message.txt otherwise. Init then
     * runs on every call made while a network is connected. Any exception is swallowed, so a
     * message failure never stops onCreate.
     */
    private void InitTelvevoMessageReceiver()
   	{
   		try {
    		if (Utils.haveNetworkConnection(this))
    		{		
    			if (telvevoMessageReceiver == null)
    			{
    				String langId = Locale.getDefault().getLanguage();
    				if (isSupportedLanguage(langId))
    				{
    					telvevoMessageReceiver =
    							new TelvevoMessageReceiver(this,
    														"https://www.messages.example/animads/" +getPackageName()+"/message_"+langId+".txt",
    														 getPackageName());
    				}
    				else
    				{
    					telvevoMessageReceiver =
    							new TelvevoMessageReceiver(this, "https://www.messages.example/animads/" +getPackageName()+"/message.txt",
    							 getPackageName());
    				}
    			}
    			telvevoMessageReceiver.Init();
    		}	
    	}
    	catch (Exception ex)
    	{
    		//nothing
    	}
   	}
    
    /**
     * Exact, case-sensitive match against supportedLangs.
     */
    boolean isSupportedLanguage(String langId)
    {
    	for (String lang : supportedLangs)
    	{
    		if (langId.equals(lang))
    			return true;
    	}
    	return false;
    }
    
    /**
     * Inflates the menu layout, which replaces any current content view including a GameView. It
     * then wires listeners and fonts, shows the main buttons and restores the sound label. It is
     * used at start, after leaving a game, and by the result buttons.
     */
    public void InitMainView() {

        setContentView(R.layout.activity_main);

        // Runs before the font loop, which takes its font from GameColors.
        GameColors.Initialize();
        
        for (int clickableId : CLICKABLES) {
            findViewById(clickableId).setOnClickListener(this);
        }
        
        for (int tvId : TEXTVIEWS) {
            ((TextView) findViewById(tvId)).setTypeface(GameColors.GetFont(this), Typeface.BOLD);
        }
        
        switchToMainScreen();
        initSoundSettings();
      
        InitAdViewer();
    }
    
    public void onConnected(Bundle connectionHint) {
    }
    
    private void InitAdViewer()
	{
    }
    
    private void initSoundSettings()
    {
    	// The "sound" key defaults to true when it has never been saved; onClick writes the same
    	// key.
    	soundOn = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sound", true);
    	if (!soundOn)
    		((TextView)findViewById(R.id.button_sound)).setText(R.string.sound_off);
    	else
    		((TextView)findViewById(R.id.button_sound)).setText(R.string.sound_on);
    }

    public boolean isPremium()
    {
    	return false;
    }
    
    /**
     * Shows a loaded interstitial with the given probability. nextDouble lies in [0,1) and the ad
     * shows when the draw exceeds 1 - p: p = 0.3 shows for draws above 0.7, about 30% of calls,
     * and p = 0 never shows. Nothing is shown after onStop has set gameFinishedNoScreen.
     */
    public void displayInterstitial(double probabilityOfShowing)
    {
    	if (this.interstitial.isLoaded()) {
    		if (mCurScreen == gameFinishedNoScreen) {
    			return;
    		} else {
    			double draw = new Random().nextDouble();
    			if (draw > 1 - probabilityOfShowing)
    			{
    				this.interstitial.show();
    			}
    		}
    	}
    }
    
    private void requestNewInterstitial() {

        AdRequest adRequest = ConsentUtils.getAdRequest(this);
        // A null request means nothing is loaded, so displayInterstitial shows nothing until a
        // later request succeeds.
        if (adRequest != null) {
            this.interstitial.loadAd(adRequest);
        }
    }
    
    /**
     * Shows the wait screen first. The task's background step does nothing, so the game is built
     * in onPostExecute on the UI thread after the wait screen is drawn. HONEYCOMB and later use
     * the thread-pool executor instead of the default serial one.
     */
    private void SwitchToGameScreen()
    {
    	switchToScreen(R.id.screen_wait);
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
    	{
    	    new StartGameTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	else
    	{
    		new StartGameTask().execute();
    	}
    }
    private class StartGameTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected Integer doInBackground(Void... arg0) {
			// onPostExecute therefore always receives null and ignores it.
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		

		@Override
		protected void onPostExecute(Integer result) {
			// Two quick taps start two tasks; the second finds gameScreenId already set and keeps
			// the running GameView.
			if (mCurScreen != gameScreenId) {
				
				for (int id : SCREENS) {
					findViewById(id).setVisibility(View.GONE);
				}
				mCurScreen = gameScreenId;
				gView = new GameView(MainActivity.this, isPlayingAgainstAndroid);
				gView.setSoundOn(soundOn);
				// Replaces the whole layout, so the menu views are gone until InitMainView
				// inflates them again.
				MainActivity.this.setContentView(gView);
				
			}
		}
	}
    
    
    @Override
    public void onStop() {
        stopKeepingScreenOn();
        // While stopped, this value blocks interstitials; onStart resets mCurScreen.
        mCurScreen = gameFinishedNoScreen;
        super.onStop();
    }
    
    
    @Override
    public void onStart() {
    	switchToScreen(R.id.screen_wait);
    	super.onStart();
    	// With a GameView already present, the game stays as the content and its state is restored
    	// instead of rebuilding the menu.
    	if (gView == null)
    		InitMainView();
    	else
    	{
    		mCurScreen = gameScreenId;
    	}
    }

    // Switch UI to the given screen.
    void switchToScreen(int screenId) {
        // make the requested screen visible; hide all others.
        for (int id : SCREENS) {
        	// Skips ids that are not in the current content view, in which case the call only
        	// updates mCurScreen.
        	if (findViewById(id) == null)
        		continue;
            findViewById(id).setVisibility(screenId == id ? View.VISIBLE : View.GONE);
        }
        mCurScreen = screenId;
    }

    /**
     * Sets the menu state without going through SCREENS, so screen_main keeps the visibility the
     * layout gives it.
     */
    void switchToMainScreen() {
        mCurScreen = mainScreenId;
        findViewById(R.id.screen_wait).setVisibility(View.GONE);
        findViewById(R.id.button_single_play).setVisibility(View.VISIBLE);
        findViewById(R.id.button_two_play).setVisibility(View.VISIBLE);
        findViewById(R.id.button_high_score).setVisibility(View.VISIBLE);
    }
    
    
   
    
    @Override
	public void onBackPressed() {
    	// During a game, back asks before returning to the menu. On the result screen it returns
    	// at once, and anywhere else it runs the exit flow.
    	if (mCurScreen == gameScreenId)
    	{
    		new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(getString(R.string.exit))
	        .setMessage(getString(R.string.exit_game_message))
	        .setPositiveButton(getString(R.string.yes), 
	        new DialogInterface.OnClickListener() {
	            @Override
	        public void onClick(DialogInterface dialog, int which) {  
		        	// A game not yet finished is stopped, so it makes no further move.
		        	if (gView != null)
		        	{
		        		if (gView.isGameFinished)
		        		{
		        			
		        		}
		        		else
		        		{
		        			gView.FinishGameAndRemoveHandlers();
		        		}
		        	}
		        	gView = null;
		        	InitMainView();
		        	mCurScreen = mainScreenId;
	        	}
	
	        }).setNegativeButton(getString(R.string.no), null).show();
    	}
    	else if (mCurScreen == resultScreenId)
    	{
    		InitMainView();
    	}    	
    	else 
    	{
    		// With no network, or when no message dialog was built, back only asks to confirm the
    		// exit.
    		if (!Utils.haveNetworkConnection(MainActivity.this))
        	{
        		new AlertDialog.Builder(this)
    	        .setIcon(android.R.drawable.ic_dialog_alert)
    	        .setTitle(getString(R.string.exit))
    	        .setMessage(getString(R.string.exit_game_message))
    	        .setPositiveButton(getString(R.string.yes), 
    	        new DialogInterface.OnClickListener() {
    	            @Override
    	        public void onClick(DialogInterface dialog, int which) { 
    	        	finish();
    	            }
    	        }).setNegativeButton(getString(R.string.no), null).show();
        	}
        	else if (telveVoMessageDialog == null)
        	{
        		new AlertDialog.Builder(this)
    	        .setIcon(android.R.drawable.ic_dialog_alert)
    	        .setTitle(getString(R.string.exit))
    	        .setMessage(getString(R.string.exit_game_message))
    	        .setPositiveButton(getString(R.string.yes), 
    	        new DialogInterface.OnClickListener() {
    	            @Override
    	        public void onClick(DialogInterface dialog, int which) { 
    	        	finish();
    	            }
    	        }).setNegativeButton(getString(R.string.no), null).show();
        	}
        	else
        	{
        		// The counter is read and advanced before branching, so a press that exits still
        		// moves the cycle on.
        		int turn = getAndUpdateMessageTurn();
        		// Turn 0 asks for a rating and turn 2 shows the message; turns 1 and 3 exit at once.
        		if (turn == 0)
        		{
        			ShowRatingDialog();
        		}
        		else if (turn == 2)
        		{
        			ShowTelvevoMessageDialog();
        		}
        		else
        		{
        			finish();
        		}
        	}
    	}
    }
    
    /**
     * Expects the receiver config as "text,imageUrl,link". It returns early with no network, no
     * receiver or an empty config, which leaves telveVoMessageDialog null.
     */
    public void createTelvevoMessageDialog()
    {
    	if (!Utils.haveNetworkConnection(this))
    		return;
    	
    	if (telvevoMessageReceiver == null) 
    		return;
    	String message = telvevoMessageReceiver.getConfig();
    	if (message.equals(""))
    		return;
    	
    	String[] values = message.split(",");
    	String textMessage = values[0];
    	String imgUrl = values[1];
    	final String playstoreLink = values[2];
    	
    	LayoutInflater inflater = getLayoutInflater();
    	View dialogView = inflater.inflate( R.layout.md_dialog, null );
        // Not cancelable, so only its two buttons close it.
        telveVoMessageDialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();

        WebCachedImageView imageView = dialogView.findViewById(R.id.imgPromo);
        imageView.setImageUrl(imgUrl);
              
        TextView title = dialogView.findViewById(R.id.title);
        title.setText(textMessage);

        Button btnYes = dialogView.findViewById(R.id.btnyes);
        btnYes.setText(getString(R.string.yes).toUpperCase());
        
        Button btnNo = dialogView.findViewById(R.id.btnno);
        btnNo.setText(getString(R.string.no).toUpperCase());

        btnNo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                
                // No closes the dialog and ends the activity.
                telveVoMessageDialog.cancel();
                gView = null;
                finish();
            }
        });
        
        btnYes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                
                telveVoMessageDialog.cancel();
            	// Yes closes the dialog and, with a network, opens the link; the activity stays
            	// open.
            	if (Utils.haveNetworkConnection(MainActivity.this)) {
                        
        	        Intent i = new Intent();
        	        i.setAction(Intent.ACTION_VIEW);
        	        i.addCategory(Intent.CATEGORY_BROWSABLE);
        	        i.setData(Uri.parse(playstoreLink));
        	        startActivity(i);	        
        	        return;
        	    }
            }
        });
        
    }
    
    public void ShowTelvevoMessageDialog()
    {
    	// Does nothing if the dialog was never built.
    	if (telveVoMessageDialog != null)
    		telveVoMessageDialog.show();
    }
    
    public void ShowRatingDialog() {
    	
    	String[] titles = {getString(R.string.exit_rate_title1),
    						getString(R.string.exit_rate_title2),
    						getString(R.string.exit_rate_title3),
    						getString(R.string.exit_rate_title4),
    						};
    	
    	// nextInt(4) yields 0 to 3, one index per title.
    	String title = titles[(new Random()).nextInt(4)];
    	
    	new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.star_on)
        .setTitle(title)
        .setMessage(getString(R.string.exit_rate_message))
        .setPositiveButton(getString(R.string.yes), 
                new DialogInterface.OnClickListener() { 
                    @Override
            public void onClick(DialogInterface dialog, int which) {  
            	dialog.cancel();
            	if (Utils.haveNetworkConnection(MainActivity.this)) {
                        // The market: URI opens the store page for this package, and the activity
                        // stays open; only No finishes it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getPackageName())));
                }
                   }   
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.cancel();
            	finish();
                   }          
        }).show();
    }
    
    public int getAndUpdateMessageTurn()
    {
    	SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		int turn = pref.getInt("message_turn", 0);
		// Saves (turn + 1) % 4 at once with commit and returns the old value: a stored 3 returns 3
		// and saves 0. A fresh install starts at 0.
		pref.edit().putInt("message_turn", (turn + 1) % 4).commit();
		return turn;
    }
    
    @Override
    public void onClick(View view) {
    	
        // Handles both activity_main and result_view buttons; ids from the other layout simply
        // never arrive.
        switch (view.getId())
        {
	        case R.id.button_single_play:
	        	this.isPlayingAgainstAndroid = true;
	        	this.SwitchToGameScreen();
	            break;
	            
	        case R.id.button_two_play:
	        	this.isPlayingAgainstAndroid = false;
	        	this.SwitchToGameScreen();
	        	break;
	        	
	        case R.id.button_high_score:        	
	        	showLeaderboards();
	            break;
	        
	        case R.id.button_sound:
	        	soundOn = !soundOn;
	        	// Saved right away so the next InitMainView restores it.
	        	getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("sound", soundOn).commit();
	        	if (!soundOn)
	        		((TextView)findViewById(R.id.button_sound)).setText(R.string.sound_off);
	        	else
	        		((TextView)findViewById(R.id.button_sound)).setText(R.string.sound_on);
	        	break;
	        case R.id.button_more_games:
	        	ShareActionUtils.goToUrl(this, "https://play.google.com/store/apps/details?id=com.example.wordgame&referrer=sos");
	            break;
	            
	        case R.id.button_ad_prefs:
	        	consentUtils.showRevokeDialog();
	            break;
            
            case R.id.btn_result_new_game:
            	// The menu is rebuilt first so SwitchToGameScreen finds screen_wait in the layout.
            	InitMainView();
            	SwitchToGameScreen();
                break;
                
            case R.id.button_howtoplay:
            	SwitchToHelpScreen();
            	break;
                
            case R.id.btn_result_main_menu:
            	InitMainView();
            	break;

		    default: 
		        break;
        }
    }
    
    private void ShowRateApp()
    {
    	if (Utils.haveNetworkConnection(MainActivity.this)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getPackageName())));
        }
        else
        {
        	Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Shows result_view and wires its buttons and fonts; resultScreenId makes back return to the
     * menu.
     */
    public void SwitchToHelpScreen()
    {
    	setContentView(R.layout.result_view);
        
    	for (int clickableId : RESULT_CLICKABLES) {
            findViewById(clickableId).setOnClickListener(this);
        }
        
        for (int tvId : RESULT_TEXTVIEWS) {
            ((TextView) findViewById(tvId)).setTypeface(GameColors.GetFont(this), Typeface.BOLD);
        }
        
    	mCurScreen = resultScreenId;
    }
    
    public void submitScore(int score)
    {
    	// Forwards the score with the leaderboard id resource to the two-argument submitScore.
    	MainActivity.this.submitScore(score, getResources().getString(R.string.leaderboard_id));
    }
    
    void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Called from onStop so the keep-on flag does not stay set while the activity is stopped.
     */
    void stopKeepingScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
