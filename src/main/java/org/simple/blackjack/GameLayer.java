/*
 * Runs a one-screen blackjack table on a cocos2d layer. Betting chips move money between moneyBank
 * and currentBet, and onDeal draws cards from a 52-slot deck. onHit, onSplit, onDouble and onStand
 * then change the hands, and setGameState settles money and shows only the buttons that fit
 * gameState. All handlers share the deck array, the running sums with their soft-ace counters, and
 * the card sprites kept in trash until the next deal. The constructor builds the buttons and
 * labels before its first setGameState call, and each handler starts a sound without a null check,
 * so loadSounds must run first.
 */
package org.simple.blackjack;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Random;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

/**
 * Hand values follow one rule throughout: numbers 2 to 10 count face value, 11 to 13 count 10, and
 * an ace counts 11 and adds one to that hand's ace counter. Whenever a sum passes 21, 10 is taken
 * off per counted ace until it is 21 or less. For example, A, 9, 5 gives 11 + 9 + 5 = 25, which
 * softens to 15 with no ace left.
 */
public class GameLayer extends CCLayer
{
	private static final String TAG = "GameLayer";
	/**
	 * When true, the handlers print their names to standard output; setGameState logs the state
	 * whether or not it is set.
	 */
	private static final boolean D = true;

	/**
	 * Values of gameState. setGameState settles money on WON and LOSE, then sets buttons for
	 * NOT_STARTED, DEALED, HITTED, STANDED, SPLITTED and SPLIT_STANDED. GAME_DOUBLED matches none
	 * of those, so the buttons keep their visibility until onStand.
	 */
	private static final int GAME_NOT_STARTED = 0;
	private static final int GAME_DEALED = 1;
	private static final int GAME_HITTED = 2;
	private static final int GAME_STANDED = 3;
	private static final int GAME_SPLITTED = 4;
	private static final int GAME_SPLIT_STANDED = 5;
	private static final int GAME_DOUBLED = 6;
	private static final int GAME_WON = 10;
	private static final int GAME_LOSE = 11;
	
	/**
	 * Static, so every GameLayer shares one player per sound; loadSounds fills only null slots and
	 * releaseSounds empties them, which lets a later loadSounds create fresh players.
	 */
	public static MediaPlayer sd_chip;
	public static MediaPlayer sd_button;
	public static MediaPlayer sd_card;
	
	/**
	 * A card index i in 0..51 maps to suit i % 4 and number i % 13 + 1. Because 4 and 13 share no
	 * factor, each of the 52 indices gives a distinct pair; for example, 17 gives suits[1] and
	 * number 5.
	 */
	private static final String[] suits={"trebol","picas","diamante","corazon"};
	/**
	 * Every card and card-back sprite added during a round, so that onDeal can remove them all
	 * from the scene before the next deal.
	 */
	private ArrayList<CCSprite> trash;
	/**
	 * deck[i] is true once card index i has been drawn; draws pick random indices until they hit a
	 * false slot, and resetDeck clears every slot.
	 */
	private boolean[] deck;
	
	Random rnd;
	
	/**
	 * moneyBank is the money off the table; currentBet holds the stake, which stays committed
	 * between rounds. A win adds currentBet to moneyBank and a loss subtracts it, leaving
	 * currentBet in place. For example, bank 1000 with a 10 bet shows 990/10, then 1000/10 after a
	 * win or 980/10 after a loss.
	 */
	public int moneyBank;
	/**
	 * Number of false slots in deck, lowered by each draw and set back to 52 by resetDeck.
	 */
	private int cardsAvailable;
	public int currentBet;
	
    
	/**
	 * Horizontal offset, in half card widths, for the next card in a row: cards go at 1.7 + 0.5 ×
	 * cardsHitted widths, and onStand restarts it at 0 for the dealer's row.
	 */
	private int cardsHitted;
	private CCMenuItemImage deal;
	private CCMenuItemImage stand;
	private CCMenuItemImage hit;
	private CCMenuItemImage split;
	private CCMenuItemImage doubleBet;
	
	/**
	 * Chips whose tags tell onBet what to do: 10, 50 and 100 add that amount, -1 moves the whole
	 * bank onto the bet and 0 takes the bet back.
	 */
	private CCMenuItemImage bet_10;
	private CCMenuItemImage bet_50;
	private CCMenuItemImage bet_100;
	private CCMenuItemImage bet_max;
	private CCMenuItemImage bet_clear;
	
	private CCLabel		winLabel;
	private CCLabel		loseLabel;
	private CCLabel 	dealerSumLabel;
	private CCLabel		playerSumLabel;
	private CCLabel		moneyN;
	private CCLabel		betN;

	/**
	 * Set by onDeal from the two dealt cards and read by the next setGameState, which shows the
	 * split and double buttons from them and then clears both. As a result those buttons appear
	 * only right after a deal.
	 */
	private boolean isSplittable;
	private boolean isDoubleable;
	/**
	 * True from onSplit until the split is settled. While set, setGameState settles a hand without
	 * returning gameState to GAME_NOT_STARTED, so onStand can go on to the other hand.
	 */
	private boolean isSplitted;
	
	
	/**
	 * Running totals of the main hand and of the second split hand, with aces counted as 11 until
	 * the softening loops take 10 off.
	 */
	private int playerSum;
	private int playerSecondSum;
	/**
	 * The player's two dealt cards. onSplit() rebuilds the second hand from playerSecondCard.
	 */
	private int playerSecondCard;
	private int playerFirstCard;
	
	private int dealerSum;
	/**
	 * Aces still counted as 11 in playerSum, playerSecondSum and dealerSum; each softening step
	 * takes 10 off the sum and 1 off its counter.
	 */
	private int playerHasAs;
	private int playerSecondHasAs;
	private int dealerHasAs;
	private int gameState;
	
	/**
	 * Sets the money and counters before the loaders run, since loadBudget prints moneyBank and
	 * currentBet. The menu must exist before setGameState, which toggles its buttons; with
	 * gameState at GAME_NOT_STARTED that call shows the chips and the deal button.
	 */
	public GameLayer(int startMoney ) 
	{
			
			CCSprite background;
			
			moneyBank = startMoney;
			cardsAvailable = 52;
			currentBet = 0;
			playerHasAs = 0;
			playerSecondHasAs = 0;
			dealerHasAs = 0;
			gameState = GAME_NOT_STARTED;	

			background = CCSprite.sprite("fondo_ipad.png");
			background.setPosition(CGPoint.make(Global.camera_width / 2.0f,Global.camera_height / 2.0f));
			background.setScaleX(Global.scaled_width);
			background.setScaleY(Global.scaled_height);
			
			// Z order -1 keeps the table image behind the cards and the menu, which is added at 1.
			this.addChild(background,-1);
			trash = new ArrayList<CCSprite>();
			
			deck = new boolean[52];
			resetDeck();
			rnd = new Random();
			
			loadMenuButtons();
			loadLabels();
			loadBudget();
			loadSounds();
			setGameState();
			
	}
	/**
	 * Stops, frees and nulls each shared player; the null checks make a second call do nothing.
	 */
	public void releaseSounds(){
		if(sd_chip != null){
			sd_chip.stop();
			sd_chip.release();
			sd_chip = null;
	    }
	    if (sd_button != null){
	    	sd_button.stop();
	    	sd_button.release();
	    	sd_button=null;
	    }
	    if (sd_card != null){
	    	sd_card.stop();
	    	sd_card.release();
	    	sd_card=null;
	    }
	}
	
	// loading sounds
	public void loadSounds(){
		if (sd_chip == null){
			sd_chip = MediaPlayer.create(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.chips);
			sd_chip.setVolume(1.0f,1.0f);
			sd_chip.setLooping(false);
		}
		if (sd_button == null){
			sd_button = MediaPlayer.create(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.button);
			sd_button.setVolume(1.0f,1.0f);
			sd_button.setLooping(false);
		}
		if (sd_card == null){
			sd_card = MediaPlayer.create(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.repartir);
			sd_card.setVolume(1.0f,1.0f);
			sd_card.setLooping(false);
		}
		
	}
	
	
	// Card deck
	public void resetDeck(){
		// Marks all 52 cards undrawn; sprites of drawn cards stay on screen, since only onDeal
		// removes them.
		for(int i=0;i<52;i++){
			deck[i]=false;
		}
		cardsAvailable = 52;
	}
	
	
	// Load labels
	public void loadBudget(){
		
		CCLabel 	label;
		CGPoint		destination;
		float 		font_size =  45.0f;
		// Four labels are stacked upward from the bottom left, one scaled font height apart: the
		// caption Money at 2 heights, its amount at 3, Bet at 4 and the bet amount at 5. moneyN
		// and betN are kept so updateBudget can rewrite them.
		float 		bottomLabelPosY = Global.scaled_height * font_size * 2;
		float 		xAlign = Global.camera_width * 1 / 6.0f;
		
		label = CCLabel.makeLabel("Money", "Marker Felt", Global.scaled_height * font_size);
		label.setColor(new ccColor3B(255,255,255));
		destination = CGPoint.ccp(xAlign, bottomLabelPosY );
		label.setPosition(destination);
		addChild(label);

		bottomLabelPosY += (Global.scaled_height * font_size);
		moneyN = CCLabel.makeLabel("0", "Marker Felt", Global.scaled_height * font_size);
		moneyN.setColor(new ccColor3B(255,255,255));
		moneyN.setString(String.valueOf(moneyBank));
		destination = CGPoint.ccp(xAlign, bottomLabelPosY );
		moneyN.setPosition(destination);
		addChild(moneyN);

		bottomLabelPosY += (Global.scaled_height * font_size);

		label = CCLabel.makeLabel("Bet", "Marker Felt", Global.scaled_height * font_size);
		label.setColor(new ccColor3B(255,255,255));
		destination = CGPoint.ccp(xAlign, bottomLabelPosY );
		label.setPosition(destination);
		addChild(label);

		bottomLabelPosY += (Global.scaled_height * font_size);
		
		betN = CCLabel.makeLabel("0", "Marker Felt", Global.scaled_height * font_size);
		betN.setColor(new ccColor3B(255,255,255));
		betN.setString(String.valueOf(currentBet));
		destination = CGPoint.ccp(xAlign, bottomLabelPosY );
		betN.setPosition(destination);
		addChild(betN);
	}
	
	
	public void loadLabels(){
		
		CCLabel 	label;
		CGPoint		destination;
		// Four centred labels going down from the screen middle in steps of one scaled font
		// height: the dealer sum at the middle, Dealer one step down, the player sum two steps
		// down and Player three steps down.
		float 		font_size =  45.0f;
		
		
		label = CCLabel.makeLabel("Player", "Marker Felt", Global.scaled_height * font_size);
		label.setColor(new ccColor3B(255, 255, 255));
		destination = CGPoint.ccp(Global.camera_width / 2.0f, Global.camera_height / 2.0f - 3 * font_size * Global.scaled_height);
		label.setPosition(destination);
		addChild(label);
		
		label = CCLabel.makeLabel("Dealer", "Marker Felt", Global.scaled_height * font_size);
		label.setColor(new ccColor3B(255, 255, 255));
		destination = CGPoint.ccp(Global.camera_width / 2.0f, Global.camera_height / 2.0f - Global.scaled_height * font_size);
		label.setPosition(destination);
		addChild(label);

		
		playerSumLabel = CCLabel.makeLabel("0", "Marker Felt", Global.scaled_height * font_size);
		playerSumLabel.setColor(new ccColor3B(255,255,255));
		destination = CGPoint.ccp(Global.camera_width / 2.0f, Global.camera_height / 2.0f - 2*font_size* Global.scaled_height );
		playerSumLabel.setPosition(destination);
		addChild(playerSumLabel);
		
		dealerSumLabel = CCLabel.makeLabel("0", "Marker Felt", Global.scaled_height * font_size);
		dealerSumLabel.setColor(new ccColor3B(255,255,255));
		destination = CGPoint.ccp(Global.camera_width / 2.0f, Global.camera_height / 2.0f);
		dealerSumLabel.setPosition(destination);
		addChild(dealerSumLabel);
		
	}
	
     /**
      * Starts a round only when a stake is on the table; with currentBet at 0 it just plays the
      * button sound. It deals one dealer card face up and puts a card back in the dealer's second
      * slot without drawing a card for it. It then deals two player cards; further dealer cards
      * are drawn only in onStand.
      */
     public void onDeal( Object sender ) 
     {
    	sd_button.start();
         if (D) System.out.println(TAG+" onDeal");
         
         int current_suit;
         int current_number;
         int current_value;
         
         int current_card;
         
         if (currentBet>0){
        	 playerHasAs = 0;
             dealerHasAs = 0;
             playerSum = 0;
             dealerSum = 0;
             isSplittable=false;
             isDoubleable=false;
             isSplitted = false;
             gameState = GAME_DEALED;
             
             // Clear screen
             while(!trash.isEmpty()){
            	 // Removes from the end, so no element shifts as the list empties.
            	 CCSprite sprite = trash.get(trash.size()-1);
            	 sprite.removeFromParentAndCleanup(true);
            	 trash.remove(trash.size()-1);
             }
             
             // If we run out of cards
             if (cardsAvailable < 20){
            	 resetDeck();
             }
            
             // Calculate playsum
             playerSum = 0;
             playerSecondSum = 0;
             dealerSum = 0;
             
             // Draw Dealer cards
             current_card = rnd.nextInt(52);
             // Retries random indices until an undrawn one comes up, so at least one false slot
             // must remain; the same loop is used for every draw below and in the other handlers.
             while (deck[current_card] == true){
             	current_card = rnd.nextInt(52);
             }
             deck[current_card] = true;
             cardsAvailable--;
             if (cardsAvailable == 0){
            	 resetDeck();
             }
             
             // Suit and number come from the index; for example, 30 gives suit 2 (diamante) and
             // number 5.
             current_suit = current_card % 4;
             current_number = current_card % 13 + 1;
             
             if (current_number <= 10){
             	 dealerSum += current_number;
             }
             else{
             	 dealerSum += 10;
             }
             if (current_number == 1){
             	dealerHasAs++;
             	dealerSum += 10;
             }
             
             CCSprite sprite;
             sprite = CCSprite.sprite("naipes/"+suits[current_suit]+current_number+"_ipad.png");
     	     sprite.setScaleX(1.2f*Global.scaled_width);
             sprite.setScaleY(1.2f*Global.scaled_height);
             sprite.setPosition(CGPoint.ccp(1.2f * sprite.getContentSize().width * Global.scaled_width, Global.camera_height - sprite.getContentSize().height * Global.scaled_height));
             this.addChild(sprite);
             trash.add(sprite);
            
             
             // Draw Dealer Second Card Reverse
             CCSprite  cardBack = CCSprite.sprite("naipes/revesCarta_ipad.png");
             // The card back is tagged -1; onStand places the dealer's first drawn card at the
             // same 1.7-width spot, drawing it over the back.
             cardBack.setTag(-1);
             cardBack.setScaleX(1.2f*Global.scaled_width);
             cardBack.setScaleY(1.2f*Global.scaled_height);
             cardBack.setPosition(CGPoint.ccp(1.7f * cardBack.getContentSize().width * Global.scaled_width, Global.camera_height - cardBack.getContentSize().height * Global.scaled_height));
             addChild(cardBack);
             trash.add(cardBack);
           
             // Draw card number 1
             current_card = rnd.nextInt(52);
             while (deck[current_card] == true){
             	current_card = rnd.nextInt(52);
             }
             deck[current_card] = true;
             cardsAvailable--;
             if (cardsAvailable == 0){
            	 resetDeck();
             }
             this.playerFirstCard = current_card;
             current_suit = current_card % 4;
             current_number = current_card % 13 + 1;
             // current_value is the card's worth as dealt (ace 11, face card 10), used only for
             // the split and double checks below.
             current_value = current_number;
             
             if (current_number <= 10){
            	 playerSum += current_number;
            }
             else{
            	 playerSum += 10;
            	 current_value = 10;
            }
             if (current_number == 1){
            	 playerHasAs++;
            	 playerSum += 10;
            	 current_value = 11;
            }
             CCSprite P1cardSprite = CCSprite.sprite("naipes/"+suits[current_suit]+current_number+"_ipad.png");
             P1cardSprite.setScaleX(1.2f*Global.scaled_width);
             P1cardSprite.setScaleY(1.2f*Global.scaled_height);
             // 1st Player card position
             P1cardSprite.setPosition(CGPoint.ccp(1.2f * P1cardSprite.getContentSize().width * Global.scaled_width ,  Global.camera_height - P1cardSprite.getContentSize().height * Global.scaled_height*2.5f));
             this.addChild(P1cardSprite);
             trash.add(P1cardSprite);
            
            
             // Draw card number 2
             current_card = rnd.nextInt(52);
             while (deck[current_card] == true){
             	current_card = rnd.nextInt(52);
             }
             deck[current_card] = true;
             cardsAvailable--;
             if (cardsAvailable == 0){
            	 resetDeck();
             }
             this.playerSecondCard = current_card;
             current_suit = current_card % 4;
             current_number = current_card % 13 + 1;
             int current_value_2 = current_number;
             
             if (current_number <= 10){
            	 playerSum += current_number;
            }
             else{
            	 playerSum += 10;
            	 current_value_2 = 10;
            }
             if (current_number == 1){
            	 playerHasAs++;
            	 playerSum += 10;
            	 current_value_2 = 11;
            }
             CCSprite P2cardSprite = CCSprite.sprite("naipes/"+suits[current_suit]+current_number+"_ipad.png");
             P2cardSprite.setScaleX(1.2f*Global.scaled_width);
             P2cardSprite.setScaleY(1.2f*Global.scaled_height);
             // 2nd Player card position
             P2cardSprite.setPosition(CGPoint.ccp(1.7f * P2cardSprite.getContentSize().width * Global.scaled_width ,  Global.camera_height - P2cardSprite.getContentSize().height * Global.scaled_height*2.5f));
             this.addChild(P2cardSprite);
             trash.add(P2cardSprite);
             
             // The first hit lands half a width past the second card, at 1.7 + 0.5 = 2.2 widths.
             cardsHitted=1;
             
             // Split needs equal values, so a king and a queen (both 10) qualify, as do two aces.
             if (current_value==current_value_2){
            	 isSplittable=true;
             }
             // Double is offered on starting totals of 9, 10 or 11; two aces count as 22 here and
             // do not qualify.
             if ((current_value+current_value_2)==9 || (current_value+current_value_2)==10 || (current_value+current_value_2)==11){
            	 isDoubleable=true;
             }
             // An ace with a ten-valued card wins at once; setGameState then pays the stake and
             // returns to betting.
             if ((current_value+current_value_2)==21){
            	 isSplittable=false;
            	 isDoubleable=false;
            	 gameState=GAME_WON;
             }
             
             // Two aces are dealt as 22 and soften to 12.
             while (playerSum>21 && playerHasAs>0){
            	playerSum -= 10;
            	playerHasAs--;
            }
             
             playerSumLabel.setString(String.valueOf(playerSum));
             
             dealerSumLabel.setString(String.valueOf(dealerSum));
             
             // Shows the buttons for GAME_DEALED, or settles a two-card 21 and brings back the
             // chips.
             setGameState();
         }
 	}
     
      /**
       * The first call during a split only switches play to the second hand. Otherwise the dealer
       * draws against the player's hand; in a split it plays first against the lower of the two
       * totals, then against the higher.
       */
      public void onStand(Object sender){
    	 sd_button.start();
    	 if (D) System.out.println(TAG+" onStand");
    	 
     	 int current_suit;
         int current_number;
         
         int current_card;
     	
     	 // No setGameState call here: stand and hit are already showing from GAME_SPLITTED, and
     	 // onHit now adds to playerSecondSum.
     	 if ((isSplitted==true) && (gameState != GAME_SPLIT_STANDED)){
     		gameState = GAME_SPLIT_STANDED;
     		playerSumLabel.setString(String.valueOf(playerSecondSum));
         	return;
         }
     	 else{
    		gameState = GAME_STANDED;
    		setGameState();
    		// Dealer cards restart at offset 0, so the first one covers the card back at 1.7
    		// widths and each later one sits half a width further right.
    		cardsHitted = 0;
     		// Reorders the split hands so the dealer faces the lower total first; for example,
     		// hands of 18 and 14 become playerSum 14 and playerSecondSum 18.
     		if (isSplitted){
     			int tmp=Math.min(playerSum,playerSecondSum);
             	playerSecondSum=Math.max(playerSum, playerSecondSum);
     			playerSum=tmp;
     		}
     		// The dealer keeps drawing while not ahead of the player, and stops when the player is
     		// already bust or the hand is decided. This rule stands in for a fixed stand-on-17 rule.
     		while ((dealerSum <= playerSum ) && (playerSum<=21) && (gameState==GAME_STANDED)){
     				sd_card.start();
     				// With the deck empty the round ends without settlement, and the stake stays
     				// in currentBet.
     				if (cardsAvailable == 0){
     					gameState=GAME_NOT_STARTED;
     					setGameState();
     					return;
     				}
     				
     				current_card = rnd.nextInt(52);
     				while (deck[current_card] == true){
     					current_card = rnd.nextInt(52);
     				}
     				deck[current_card] = true;
     				cardsAvailable--;
     				current_suit = current_card % 4;
     				current_number = current_card % 13 + 1;
     				
    				if (current_number <= 10){
    					dealerSum += current_number;
    				}
    				else{
    					dealerSum += 10;
    				}
    				if (current_number == 1){
    					dealerHasAs++;
    					dealerSum += 10;
    				}
    				
    				
    				CCSprite dealerCardSprite = CCSprite.sprite("naipes/"+suits[current_suit]+current_number+"_ipad.png");
    				dealerCardSprite.setScaleX(1.2f*Global.scaled_width);
    				dealerCardSprite.setScaleY(1.2f*Global.scaled_height);
    		        dealerCardSprite.setPosition(CGPoint.ccp(1.7f*dealerCardSprite.getContentSize().width * Global.scaled_width  + 0.5f*cardsHitted*dealerCardSprite.getContentSize().width * Global.scaled_width, Global.camera_height - dealerCardSprite.getContentSize().height * Global.scaled_height));
    				this.addChild(dealerCardSprite);
    				trash.add(dealerCardSprite);
    				cardsHitted++;
    				
    				while (dealerSum>21 && dealerHasAs>0){
    					dealerSum -= 10;
    					dealerHasAs--;
    				}
    				
    				dealerSumLabel.setString(String.valueOf(dealerSum));
    				
    				// A dealer total above 21 wins the hand for the player, and a dealer total of
    				// exactly 21 is scored as a loss whatever the player holds. Ties below 21
    				// never stop the loop, since it runs while dealerSum <= playerSum; for
    				// example, dealer 18 against player 18 draws again.
    				if (dealerSum > 21){
    					gameState=GAME_WON;
    				}
    				if (dealerSum == 21){
    					gameState=GAME_LOSE;
    				}
    				
    				// Any state change inside the loop means the hand was decided (dealer bust or
    				// 21). Without a split it returns; with a split the second hand is played next.
    				if (gameState!=GAME_STANDED){
        				setGameState();
        				if (!isSplitted){
        					return;
        				}
    				}
     		}
     		
     		// Reached after the loop ends with the dealer ahead. Without a split this only sets
     		// the state, and the final setGameState below settles it; with a split the first hand
     		// is settled here.
     		if ((dealerSum > playerSum) && (dealerSum <=21) && (gameState==GAME_STANDED)){
     			gameState=GAME_LOSE;
     			if (isSplitted){
     				setGameState();
     			}
     			
     		}
     		// A busted main hand kept the loop from running, so it is scored as a loss here.
     		if (playerSum > 21){
     			gameState=GAME_LOSE;
     			if (isSplitted){
     				setGameState();
     			}
     		}
     		
     		// The second hand is played only at 21 or under. The dealer keeps its cards and total
     		// from the first hand and draws on while not ahead of the second hand.
     		if (isSplitted && playerSecondSum <= 21){
     			gameState=GAME_STANDED;
     			while (dealerSum <= playerSecondSum){
     				sd_card.start();
     				if (cardsAvailable == 0){
     					gameState=GAME_NOT_STARTED;
     					setGameState();
     					return;
     				}
     				
     				current_card = rnd.nextInt(52);
     				while (deck[current_card] == true){
     					current_card = rnd.nextInt(52);
     				}
     				deck[current_card] = true;
     				cardsAvailable--;
     				current_suit = current_card % 4;
     				current_number = current_card % 13 + 1;
     				
    				if (current_number <= 10){
    					dealerSum += current_number;
    				}
    				else{
    					dealerSum += 10;
    				}
    				if (current_number == 1){
    					dealerHasAs++;
    					dealerSum += 10;
    				}
    				
    				
    				CCSprite dealerCardSprite = CCSprite.sprite("naipes/"+suits[current_suit]+current_number+"_ipad.png");
    				dealerCardSprite.setScaleX(1.2f*Global.scaled_width);
    				dealerCardSprite.setScaleY(1.2f*Global.scaled_height);
    		        dealerCardSprite.setPosition(CGPoint.ccp(1.7f*dealerCardSprite.getContentSize().width * Global.scaled_width  + 0.5f*cardsHitted*dealerCardSprite.getContentSize().width * Global.scaled_width, Global.camera_height - dealerCardSprite.getContentSize().height * Global.scaled_height));
    				this.addChild(dealerCardSprite);
    				trash.add(dealerCardSprite);
    				cardsHitted++;
    				
    				while (dealerSum>21 && dealerHasAs>0){
    					dealerSum -= 10;
    					dealerHasAs--;
    				}
    				
    				dealerSumLabel.setString(String.valueOf(dealerSum));
    				
    				if (dealerSum > 21){
    					gameState=GAME_WON;
    				}
    				if (dealerSum == 21){
    					gameState=GAME_LOSE;
    				}
    				
    				// Either result ends the split: the second stake goes back to the bank, and
    				// the hand is settled with isSplitted cleared, so setGameState returns to
    				// betting.
    				if (gameState!=GAME_STANDED){
    					isSplitted=false;
    					moneyBank += currentBet;
        				setGameState();
        				return;
    				}
     			}
     			// Here the dealer is ahead of the second hand, unless it has busted (below).
     			gameState=GAME_LOSE;
     		}
     		// A busted second hand loses; otherwise a dealer already bust from the first hand
     		// counts as a win.
     		if (playerSecondSum > 21){
     			gameState=GAME_LOSE;
     		}
     		else if (dealerSum > 21){
     			gameState=GAME_WON;
     		}
     		// Returns the second stake that onSplit() charged, and clears the split flag before the
     		// final call, so setGameState() settles the last hand once and resets it to
     		// GAME_NOT_STARTED.
     		if (isSplitted){
     			moneyBank += currentBet;
     		}
     		isSplitted=false;
     		setGameState();
     }
    	 
     }
     
     /**
      * Draws one card into the active hand: the second split hand while gameState is
      * GAME_SPLIT_STANDED, otherwise the main hand. A main hand that busts or reaches 21 ends the
      * round, or in a split passes play to the second hand. A second hand that busts or reaches 21
      * goes straight to onStand.
      */
     public void onHit(Object sender){
    	sd_card.start();
    	if (D) System.out.println("GameLayer onHit");
    	
    	int current_suit;
    	int current_number;
    	 
    	int current_card;
    	 
    	// An empty deck is settled as a win without drawing a card.
    	if (cardsAvailable==0)
     	{
     		gameState=GAME_WON;
     		setGameState();
     		return;
    	} 	
    	 
    	// Each hit on the second hand sets the offset to 1, which places the card at 2.2 widths in
    	// the lower row.
    	if (gameState==GAME_SPLIT_STANDED){
    		cardsHitted=1;
    	}
         
    	current_card = rnd.nextInt(52);
    	 
        while (deck[current_card] == true)
        {
            current_card = rnd.nextInt(52);
        }
            
        deck[current_card] = true;
        cardsAvailable--;
            
        current_suit = current_card % 4;
        current_number = current_card % 13 + 1;
            
        if (current_number <= 10)
        {
        	if (gameState==GAME_SPLIT_STANDED){
        		playerSecondSum += current_number;
        	}else{
        		playerSum += current_number;
        	}
        }
        else
        {
        	if (gameState==GAME_SPLIT_STANDED) {
        		playerSecondSum += 10;
        	}else{
        		playerSum += 10;
        	}
        }
        if (current_number == 1)
        {
        	if (gameState==GAME_SPLIT_STANDED){
        		playerSecondHasAs++;
            	playerSecondSum += 10;
        	}
        	else{
        		playerHasAs++;
        		playerSum += 10;
        	}
         }
         
        CCSprite hitCardSprite = CCSprite.sprite("naipes/"+suits[current_suit]+current_number+"_ipad.png");
      	hitCardSprite.setScaleX(1.2f*Global.scaled_width);
    	hitCardSprite.setScaleY(1.2f*Global.scaled_height);
    	// 3rd, 4th or Player card first split
      	if (gameState != GAME_SPLIT_STANDED){
      		hitCardSprite.setPosition(CGPoint.ccp(1.7f * hitCardSprite.getContentSize().width * Global.scaled_width  + cardsHitted* hitCardSprite.getContentSize().width* 0.5f* Global.scaled_width ,  Global.camera_height - hitCardSprite.getContentSize().height * Global.scaled_height*2.5f));
      	}
      	// Player card second split
      	else{
      		// The second hand's row is 3.8 card heights below the top, under the main hand's row
      		// at 2.5.
      		hitCardSprite.setPosition(CGPoint.ccp(1.7f * hitCardSprite.getContentSize().width * Global.scaled_width  + cardsHitted* hitCardSprite.getContentSize().width* 0.5f* Global.scaled_width ,  Global.camera_height - hitCardSprite.getContentSize().height * Global.scaled_height*3.8f));
      	}
        this.addChild(hitCardSprite);
        trash.add(hitCardSprite);
        cardsHitted++;
            
            
        // Both sums are softened on every hit, though only one of them changed.
        while (playerSum > 21 && playerHasAs > 0){
            playerSum -= 10;
            playerHasAs--;
        }
        while (playerSecondSum > 21 && playerSecondHasAs>0){
        	playerSecondSum -= 10;
            playerSecondHasAs--;
        }
            
            
        if (gameState==GAME_SPLIT_STANDED){
        	playerSumLabel.setString(String.valueOf(playerSecondSum));
        }
        else{
        	playerSumLabel.setString(String.valueOf(playerSum));
        }
        
        // Without a split, a bust or 21 ends the round here. In a split, the main hand instead
        // passes play to the second hand.
        if (playerSum > 21 && !isSplitted){
        	gameState = GAME_LOSE;
        }
        if (playerSum == 21 && !isSplitted){
        	gameState = GAME_WON;
        }
        if (playerSum >21 && gameState==GAME_SPLITTED){
        	gameState = GAME_SPLIT_STANDED;
        }
        if (playerSum == 21 && gameState==GAME_SPLITTED){
        	gameState = GAME_SPLIT_STANDED;
        }
        
        setGameState();
        // Runs after setGameState, so a second hand that busts or reaches 21 goes straight to the
        // dealer's turn through onStand.
        if (playerSecondSum > 21 && gameState==GAME_SPLIT_STANDED){
        	this.onStand(sender);
        }
        if (playerSecondSum == 21 && gameState==GAME_SPLIT_STANDED){
        	this.onStand(sender);
        }
     }    
    
     /**
      * Splits the two dealt cards into two hands and charges a second bet of currentBet, which
      * comes back to the bank when the split ends. Each hand then gets one new card: the main hand
      * from the player's first card, the second hand from the other card.
      */
     public void onSplit(Object sender){
    	 sd_button.start();
    	 if (D) System.out.println("GameLayer onSplit");
    	 int current_suit;
        int current_number;
        
        int current_card;
    	
    	isSplitted=true;
    	gameState = GAME_SPLITTED;
    	cardsHitted=0;
    	// Charges the second stake; for example, bank 990 with a 10 bet becomes 980. The stake is
    	// refunded when the split ends.
    	moneyBank -= currentBet;
    	updateBudget();
    	
    	playerSecondSum=0;
    	playerSecondHasAs=0;
    	// 1  card first split
    	  current_card = this.playerSecondCard;
          current_suit = current_card % 4;
          current_number = current_card % 13 + 1;
          if (current_number <= 10)
          {
              playerSecondSum += current_number;
          }
          else
          {
              playerSecondSum += 10;
          }
          if (current_number == 1)
          {
              playerSecondHasAs++;
              playerSecondSum += 10;
          }
          CCSprite P3cardSprite = CCSprite.sprite("naipes/"+suits[current_suit]+current_number+"_ipad.png");
          P3cardSprite.setScaleX(1.2f*Global.scaled_width);
          P3cardSprite.setScaleY(1.2f*Global.scaled_height);
          // 1st Player card position
          P3cardSprite.setPosition(CGPoint.ccp(1.2f * P3cardSprite.getContentSize().width * Global.scaled_width ,  Global.camera_height - P3cardSprite.getContentSize().height * Global.scaled_height*3.8f));
          this.addChild(P3cardSprite);
          trash.add(P3cardSprite);
          
          // 2 card first split
          current_card = this.playerFirstCard ;
          current_suit = current_card % 4;
          current_number = current_card % 13 + 1;

          if (current_number <= 10)
          {
        	  // playerSum and playerHasAs are assigned, not added to, so the deal's two-card total
        	  // is dropped. Since the two values were equal, both cards are aces or neither is, so
        	  // playerHasAs is 1 or 0 here.
        	  playerSum=current_number;
          }
          else
          {
              playerSum=10;
          }
          if (current_number == 1)
          {
              playerHasAs=1;
              playerSum += 10;
          }
          // The main hand's new card is placed at 1.7 widths in the upper row, over the old
          // second-card sprite that now stands for the lower hand.
          current_card = rnd.nextInt(52);
          while (deck[current_card] == true)
          {
              current_card = rnd.nextInt(52);
          }
          deck[current_card] = true;
          cardsAvailable--;
          current_suit = current_card % 4;
          current_number = current_card % 13 + 1;
          if (current_number <= 10)
          {
              playerSum += current_number;
          }
          else
          {
              playerSum+=10;
          }
          if (current_number == 1)
          {
              playerHasAs++;
              playerSum += 10;
          }
          CCSprite P2cardSprite = CCSprite.sprite("naipes/"+suits[current_suit]+current_number+"_ipad.png");
          P2cardSprite.setScaleX(1.2f*Global.scaled_width);
          P2cardSprite.setScaleY(1.2f*Global.scaled_height);
          // Player Second card
          P2cardSprite.setPosition(CGPoint.ccp(1.7f * P2cardSprite.getContentSize().width * Global.scaled_width ,  Global.camera_height - P2cardSprite.getContentSize().height * Global.scaled_height*2.5f));
          this.addChild(P2cardSprite);
          trash.add(P2cardSprite);
          
          // The next hit on the main hand lands at 2.2 widths.
          cardsHitted=1;
        
          while (playerSum>21 && playerHasAs>0){
        	  playerSum -= 10;
              playerHasAs--;
          }
          
          playerSumLabel.setString(String.valueOf(playerSum));
          
          if (playerSum > 21){
          	gameState = GAME_LOSE;
          }
          
          // With GAME_SPLITTED, this shows stand and hit.
          setGameState();
                            
          //3  card first split
          
          current_card = rnd.nextInt(52);
          while (deck[current_card] == true)
          {
              current_card = rnd.nextInt(52);
          }
          deck[current_card] = true;
          cardsAvailable--;
          if (cardsAvailable == 0){
         	 resetDeck();
          }
          current_suit = current_card % 4;
          current_number = current_card % 13 + 1;
          // Same value rule as elsewhere: Math.min caps face cards at 10, and an ace adds 1 here
          // plus 10 below.
          playerSecondSum += Math.min(current_number, 10);
          if (current_number == 1)
          {
              playerSecondHasAs++;
              playerSecondSum += 10;
          }
          while (playerSecondSum>21 && playerSecondHasAs>0){
        	  playerSecondSum -= 10;
              playerSecondHasAs--;
          }
            
          CCSprite P4cardSprite = CCSprite.sprite("naipes/"+suits[current_suit]+current_number+"_ipad.png");
          P4cardSprite.setScaleX(1.2f*Global.scaled_width);
          P4cardSprite.setScaleY(1.2f*Global.scaled_height);
          // 2nd Player Card position
          P4cardSprite.setPosition(CGPoint.ccp(1.7f * P4cardSprite.getContentSize().width * Global.scaled_width ,  Global.camera_height - P4cardSprite.getContentSize().height * Global.scaled_height*3.8f));
          this.addChild(P4cardSprite);
          trash.add(P4cardSprite);
          
          
          // A main hand of 21 moves play on to the second hand, as a hit to 21 does; onStand()
          // settles it with the other hand. A second hand of 21 wins at once, its stake comes back,
          // and the main hand is then played on alone.
          if (playerSum==21){
    		gameState=GAME_SPLIT_STANDED;
	        
          }
          if (playerSecondSum==21){
	        gameState = GAME_WON;
	        isSplitted=false;
	        moneyBank += currentBet;
	        setGameState();
	        // GAME_HITTED shows stand and hit, with split and double hidden.
	        gameState = GAME_HITTED;
	        setGameState();
          }
     }
    
     /**
      * Doubles the stake and takes exactly one card, then stands unless the hit already ended the
      * round. For example, bank 990 with bet 10 becomes 980 with bet 20, and the result then adds
      * or subtracts 20.
      */
     public void onDouble(Object sender)
     {
    	 sd_button.start();
    	 if (D) System.out.println("GameLayer onDouble");    	
    	 // GAME_DOUBLED makes onHit add to playerSum. onStand runs only if onHit's bust or 21 did
    	 // not return the game to GAME_NOT_STARTED.
    	 gameState=GAME_DOUBLED;
    	 moneyBank -= currentBet;
    	 currentBet += currentBet;
    	 this.onHit(sender);
    	 if (gameState != GAME_NOT_STARTED)
    	 {
    		this.onStand(sender);
    	 }
     }
     
     /**
      * The chip's tag picks the action. For example, bank 1000 tapped on 50 gives 950/50, max then
      * gives 0/1000, and clear brings it back to 1000/0.
      */
     public void onBet(Object sender)
     {
    	 sd_chip.start();
    	 if (D) System.out.println("GameLayer onBet " + ((CCMenuItemImage)sender).getTag());
    	 int bet = ((CCMenuItemImage)sender).getTag();
    	 
    	 if (bet == 0){
    		 moneyBank += currentBet;
    		 currentBet = 0;
    		 updateBudget();
    	 }
    	 else if (bet == -1){
    		 currentBet += moneyBank;
    		 moneyBank = 0;
    		 updateBudget();
    	 }
    	 else{
    		 currentBet += bet;
    		 moneyBank -= bet;
    		 updateBudget();
    	 }
     }
     
     /**
      * Refreshes both amount labels; call it after any change to moneyBank or currentBet that
      * should show at once.
      */
     public void updateBudget()
     {
    	 betN.setString(String.valueOf(currentBet));
         
         moneyN.setString(String.valueOf(moneyBank));
     }

     // Action buttons, result labels and betting chips
     public void loadMenuButtons(){
     
    	CCMenu textsMenu; 

    	// Action buttons are stacked downward from 100 scaled units below the top, 150 apart, at
    	// four fifths of the width. All start hidden, and setGameState decides which ones show.
    	float buttonHeight = Global.camera_height - 100.0f * Global.scaled_height;
    	float buttonOffset = 150.0f * Global.scaled_height;
    	float buttonScale = 1.5f * Global.scaled_square;
    	float buttonAlign = Global.camera_width * 4 / 5;
    	
    	// The handler is named by string, so renaming onDeal or another handler breaks its button
    	// without a compile error.
    	deal = CCMenuItemImage.item("botones/boton_deal_up_ipad.png", 
    		    	"botones/boton_down_deal_ipad.png", this, "onDeal");
    	deal.setScale(buttonScale);
    	deal.setVisible(false);
    	deal.setPosition(CGPoint.make(buttonAlign, buttonHeight));
    	
    	buttonHeight -= buttonOffset;
    	stand = CCMenuItemImage.item("botones/boton_stand_up_ipad.png", 
            	"botones/boton_down_stand_ipad.png", this, "onStand");
    	stand.setScale(buttonScale);
    	stand.setVisible(false);
    	stand.setPosition(CGPoint.make(buttonAlign, buttonHeight));
    	
    	buttonHeight -= buttonOffset;
        hit = CCMenuItemImage.item("botones/boton_hit_up_ipad.png", 
        	"botones/boton_down_hit_ipad.png", this, "onHit");
        hit.setScale(buttonScale);
        hit.setVisible(false);
        hit.setPosition(CGPoint.make(buttonAlign, buttonHeight));
        
    	buttonHeight -= buttonOffset;
        split = CCMenuItemImage.item("botones/boton_Split_up_ipad.png", 
        	"botones/boton_Split_down_ipad.png", this, "onSplit");
        split.setScale(buttonScale);
        split.setVisible(false);
        split.setPosition(CGPoint.make(buttonAlign, buttonHeight));
        
    	buttonHeight -= buttonOffset;
        doubleBet = CCMenuItemImage.item("botones/boton_double_up_ipad.png", 
            "botones/boton_down_double_ipad.png", this, "onDouble");
        doubleBet.setScale(buttonScale);
        doubleBet.setVisible(false);
        doubleBet.setPosition(CGPoint.make(buttonAlign, buttonHeight));
        
        
        // Steps back up one offset, so both result labels sit where the split button is;
        // setGameState shows one of them and hides the other.
        buttonHeight += buttonOffset;
     	float 		font_size =  45.0f;
     	winLabel = CCLabel.makeLabel("You Win", "Marker Felt", Global.scaled_height * font_size);
     	winLabel.setColor(new ccColor3B(255, 255, 255));
     	winLabel.setPosition(CGPoint.ccp(buttonAlign, buttonHeight));
     	winLabel.setVisible(false);
     	addChild(winLabel);
     
     	loseLabel = CCLabel.makeLabel("You Lose", "Marker Felt", Global.scaled_height * font_size);
     	loseLabel.setColor(new ccColor3B(255, 255, 255));
     	loseLabel.setPosition(CGPoint.ccp(buttonAlign, buttonHeight));
     	loseLabel.setVisible(false);      
     	addChild(loseLabel);
      
        // Chips run leftward along the bottom, starting 135 scaled units from the right edge and
        // 135 apart: clear, max, 100, 50, 10.
        float buyHeight = 90.0f * Global.scaled_width;
        float buyOffsetX = 135.0f * Global.scaled_width;
        float buyAlignX = Global.camera_width - buyOffsetX;
        
        bet_clear = CCMenuItemImage.item("botones/ficha_blanca_ipad.png",
        	"botones/ficha_blanca_ipad.png", this, "onBet");
        bet_clear.setTag(0);
        bet_clear.setScale(buttonScale);
        bet_clear.setPosition(CGPoint.make(buyAlignX, buyHeight));

        buyAlignX -= buyOffsetX;
        bet_max = CCMenuItemImage.item("botones/ficha_max_ipad.png",
            "botones/ficha_max_ipad.png", this, "onBet");
        bet_max.setTag(-1);
        bet_max.setScale(buttonScale);
        bet_max.setPosition(CGPoint.make(buyAlignX, buyHeight));
        
        buyAlignX -= buyOffsetX;
        bet_100 = CCMenuItemImage.item("botones/ficha_100_ipad.png",
            "botones/ficha_100_ipad.png", this, "onBet");
        bet_100.setTag(100);
        bet_100.setScale(buttonScale);
        bet_100.setPosition(CGPoint.make(buyAlignX, buyHeight));
        
        buyAlignX -= buyOffsetX;
        bet_50 = CCMenuItemImage.item("botones/ficha_50_ipad.png",
            "botones/ficha_50_ipad.png", this, "onBet");
        bet_50.setTag(50);
        bet_50.setScale(buttonScale);
        bet_50.setPosition(CGPoint.make(buyAlignX, buyHeight));
        
        buyAlignX -= buyOffsetX;
        bet_10 = CCMenuItemImage.item("botones/ficha_10_ipad.png",
            "botones/ficha_10_ipad.png", this, "onBet");
        bet_10.setTag(10);
        bet_10.setScale(buttonScale);
        bet_10.setPosition(CGPoint.make(buyAlignX, buyHeight));
        
        buyAlignX -= buyOffsetX;
        
        textsMenu = CCMenu.menu(deal, stand, hit, split, doubleBet, bet_10, bet_50, bet_100, bet_max, bet_clear);

        // Placing the menu at the origin makes each item's position a layer coordinate; z order 1
        // keeps it above the cards.
        textsMenu.setPosition(CGPoint.make(0, 0));
        addChild(textsMenu,1);
        
     }
     
     /**
      * Settles WON or LOSE first and, outside a split, turns the state into GAME_NOT_STARTED, so
      * the same call then reaches the betting branch. This order of the if blocks is what returns
      * play to the chips. Chips are hidden up front and shown only in GAME_NOT_STARTED, so the bet
      * cannot change mid-round.
      */
     public void setGameState(){
    	System.out.println("Game state is " + gameState);
    	bet_max.setVisible(false);
     	bet_clear.setVisible(false);
    	bet_100.setVisible(false);
     	bet_50.setVisible(false);
     	bet_10.setVisible(false);
     	if (gameState == GAME_WON){

    		moneyBank += currentBet;
    		winLabel.setVisible(true);
    		loseLabel.setVisible(false);
    		updateBudget();
    		// During a split the state stays WON or LOSE, so no later branch matches and the
    		// action buttons keep their visibility while onStand goes on.
    		if (!isSplitted){ 
    			gameState = GAME_NOT_STARTED;
    		}
    	}
    	
    	if (gameState == GAME_LOSE){
    		moneyBank -= currentBet;
    		winLabel.setVisible(false);
    		loseLabel.setVisible(true);
    		updateBudget();
    		if (!isSplitted){
    			gameState = GAME_NOT_STARTED;
    		}
    	}
    	
    	if (gameState == GAME_NOT_STARTED){
        	bet_max.setVisible(true);
         	bet_clear.setVisible(true);
        	bet_100.setVisible(true);
         	bet_50.setVisible(true);
         	bet_10.setVisible(true);
     	    stand.setVisible(false);
    	    split.setVisible(false);
    	    hit.setVisible(false);
    	    doubleBet.setVisible(false);
    	    deal.setVisible(true);
    	}
    	
    	if (gameState == GAME_DEALED){
     	    winLabel.setVisible(false);
            loseLabel.setVisible(false);
     	    stand.setVisible(true);
    	    split.setVisible(isSplittable);
    	    hit.setVisible(true);
    	    doubleBet.setVisible(isDoubleable);
    	    deal.setVisible(false);
    	    // Cleared after use, so a later call while still in GAME_DEALED, as after a hit, hides
    	    // split and double.
    	    isSplittable=false;
    	    isDoubleable=false;
    	}
    	
       	if (gameState== GAME_HITTED){
    	    // Both flags are cleared before they are read, so split and double stay hidden in this
    	    // state.
    	    isSplittable=false;
    	    isDoubleable=false;
    	    stand.setVisible(true);
    	    split.setVisible(isSplittable);
    	    hit.setVisible(true);
    	    doubleBet.setVisible(isDoubleable);
    	    deal.setVisible(false);
    	}
       	
       	if (gameState == GAME_STANDED){
    	    stand.setVisible(false);
    	    split.setVisible(false);
    	    hit.setVisible(false);
    	    doubleBet.setVisible(false);
    	    deal.setVisible(false);
    	}
       	
       	if (gameState == GAME_SPLITTED){
    	    stand.setVisible(true);
    	    split.setVisible(false);
    	    hit.setVisible(true);
    	    doubleBet.setVisible(false);
    	    deal.setVisible(false);	
       	}
       	
      	if ((gameState == GAME_SPLIT_STANDED)){
    	    stand.setVisible(true);
    	    split.setVisible(false);
    	    hit.setVisible(true);
    	    doubleBet.setVisible(false);
    	    deal.setVisible(false);	
      	}
       	
     }
    
}
