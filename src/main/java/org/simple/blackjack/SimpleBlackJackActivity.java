/*
 * Hosts a cocos2d OpenGL view full screen and drives the blackjack game's lifecycle through the
 * shared director. On start it stores the screen size and scale factors in Global, shows a splash
 * layer and loads the saved bank balance. The splash layer then switches the scene to a GameLayer
 * built from that balance. On pause the balance plus the bet on the table is written back to a
 * private file. The static bank and game fields are shared between the activity callbacks and the
 * static startGame.
 */
package org.simple.blackjack;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;

public class SimpleBlackJackActivity extends Activity  {

	protected CCGLSurfaceView _glSurfaceView;
    /** Ciertas banderas */
    private static final boolean D = true;
    private static final String TAG = "alf: [SimpleBalckJack]"; // TAG for LogCat
    
    /** Capa inicial */
    private LogoLayer inicial;
        
    /** datos */
    private static int bank;
    private static final String BANK_FILE = "bank";
    private static GameLayer game ;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bank = 0;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The director is attached to this view in onStart, not here.
        _glSurfaceView = new CCGLSurfaceView(this);
        
        // attach the OpenGL view to a window
        _glSurfaceView.setId(0);
        setContentView(_glSurfaceView);
                
   }
    
    @Override
    public void onStart() {
            super.onStart();
            System.out.println("on Start");
            CCDirector.sharedDirector().attachInView(_glSurfaceView);

            CCDirector.sharedDirector().setDisplayFPS(false);

	    	CCDirector.sharedDirector().setAnimationInterval(1.0f / 60.0f);

	    	// Must run before LogoLayer is built, since its constructor reads the Global sizes and
	    	// scales.
	    	getScaledCoordinate();
            CCScene scene = CCScene.node_2();
            inicial = new LogoLayer(this);
            scene.addChild( inicial, -1);
            CCDirector.sharedDirector().runWithScene(scene);
            // A missing or unreadable file is ignored, and bank keeps its value from onCreate,
            // which is 0, so it falls back to 1000 below.
            try {
    			FileInputStream score_file = openFileInput(BANK_FILE);        
               	bank = new DataInputStream(score_file).readInt();
               	score_file.close();
    		} catch (Exception e) {}
            // A stored balance of zero or less is also reset, so a player who lost everything
            // starts again with 1000.
            if (bank <= 0) {
            	bank = 1000;        	
            }
    }
    
    
    @Override
    public void onPause() {
    	super.onPause();
    	System.out.println("on Pause");
		CCDirector.sharedDirector().pause();
		try {
           	// The bet still on the table is added back, so a bet placed when the app is paused is
           	// returned rather than lost. game is set only by startGame, so a pause during the logo
           	// screen throws here, before the file is opened, and nothing is written.
           	int tmp = game.moneyBank + game.currentBet;
			FileOutputStream fos = openFileOutput(BANK_FILE, Context.MODE_PRIVATE);        
			new DataOutputStream(fos).writeInt(tmp);
            System.out.println("se quieren meter " + tmp);
			fos.close();
		} catch (Exception e) {}
    }

    @Override
    public void onResume() {
    	super.onResume();
        // This re-reads the value saved by onPause, but a GameLayer that already exists is not
        // updated from it.
        try {
			FileInputStream score_file = openFileInput(BANK_FILE);        
           	bank = new DataInputStream(score_file).readInt();
           	score_file.close();
            System.out.println("Se leyeron " + bank);
		} catch (Exception e) {}
        if (bank <= 0) {
        	bank = 1000;        	
        }
    	System.out.println("on Resume");
		CCDirector.sharedDirector().resume();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	System.out.println("on Stop");
    }
    
    
    @Override
    public void onDestroy() {
       	super.onDestroy();
       	// game stays null if the activity is destroyed before the splash screen hands over.
       	if (game != null)
       		game.releaseSounds();
        CCDirector.sharedDirector().end();        
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	 super.onConfigurationChanged(newConfig);
    	 Log.d(TAG, "configuration ...");
    }
    
    private void getScaledCoordinate() {
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    
	   	Global.camera_width = displayMetrics.widthPixels;
	   	Global.camera_height = displayMetrics.heightPixels;
    	
        System.out.println("camara : " + Global.camera_width + "x" + Global.camera_height);

        
        // Scale is measured against a 1024x768 design size: a 1280x800 screen gives 1.25 by about
        // 1.042, and scaled_square takes the smaller value, 1.042.
        Global.scaled_width = Global.camera_width / 1024.0f;
	   	Global.scaled_height = Global.camera_height / 768.0f;
	   	
	   	Global.scaled_square = Math.min(Global.scaled_width, Global.scaled_height);
	   	
        System.out.println("scale : " + Global.scaled_width + "x" + Global.scaled_height);
    }
    
    
    /**
     * Replaces whatever scene is running with a new GameLayer seeded with the current static bank.
     */
    public static void startGame() {
    	game = new GameLayer(bank);
        CCScene scene = CCScene.node_2();
        scene.addChild( game, -1);
        CCDirector.sharedDirector().replaceScene(scene);    	
    }
    
    /**
     * Splash screen that counts timer ticks in state and starts the game once enough have passed.
     */
    public static class LogoLayer extends CCLayer  {
    	 CCSprite preloaderBar;
    	 public int state;
         private Context mContext;


         @Override
         public void onExit() {
        	 System.out.println("saliendo del logoLayer");
        	 removeAllChildren(true);
        	 super.onExit();
         }

         public LogoLayer(Context context){
        	 
        	 System.out.println("creando el logo");
        	 state = 0;
        	 
        	 CCSprite logo = CCSprite.sprite("splash.png");
        	 logo.setScaleX(Global.scaled_width);
        	 logo.setScaleY(Global.scaled_height);
        	 // Centres the splash image, which is stretched on each axis to fill the screen.
        	 logo.setPosition(CGPoint.ccp(Global.camera_width / 2, Global.camera_height / 2));  
        	 addChild(logo, 0);
        	 // The timer finds the method by this name, so renaming doStep also requires changing
        	 // this string.
        	 schedule("doStep", 1/10.0f);
        	 System.out.println("listo!");
         }
         
         public void doStep(float dt) {
             // state goes 0 to 6 over the first six ticks, so the seventh tick, about 0.7 seconds
             // in, stops the timer and starts the game.
             if(state > 5) {
                 unschedule("doStep");
                 removeAllChildren(true);
                 SimpleBlackJackActivity.startGame();
             } else {
         		state++;
             }
         }
    }
    
    
}
