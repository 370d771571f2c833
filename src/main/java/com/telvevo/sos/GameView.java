/*
 * Runs an 8x8 SOS board as an Android layout. A tap on an empty cell opens a dialog where the
 * player picks S or O. CheckNewSos then lists every SOS line that the new letter completes. A
 * scoring move keeps the turn and goes to AnimateSos, which marks one SOS per tick on mHandler and
 * credits it to the current player. A move that scores nothing calls ChangeTurn, and against
 * Android WaitAndPlayAndroid runs PlayAndroid 700 ms later. The button texts in cells are the only
 * board state, isAnimating blocks taps while lines are shown, and FinishGame runs once no cell is
 * empty.
 */
package com.telvevo.sos;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

/**
 * The screen is split into 8 columns and 12 rows of equal units: rows 0 and 1 hold the score
 * header, rows 2 to 9 hold the board, and the rest is left for the banner.
 */
@SuppressWarnings("ALL")
public class GameView extends RelativeLayout {

    /**
     * Indexed [column i][row j]. Empty text means a free cell, otherwise the text is "S" or "O".
     * Each button's tag "i-j" lets the shared click listener recover its indexes.
     */
    private Button[][]cells;
    private int xCellCount = 8;
    private int yCellCount = 8;
    /**
     * With a 1080x1920 screen, these parts give cellWidth 135 and cellHeight 160 pixels.
     */
    private int widthPart = 8;
    private int heightPart = 12;
    /**
     * Each counter is mirrored into its player button's text, and FinishGame parses the result
     * back from that text.
     */
    private int player1Count=0;
    private int player2Count=0;
    private Handler mHandler;
    /**
     * Used both as the pause between animated SOS lines and as the delay before Android moves.
     */
    private final int interval = 700; // 0.7 second
    private Handler playAndroidHandler;
    private int width,height;
    private double cellWidth,cellHeight;
    /**
     * True from AnimateSos until the animation task finds its list empty, so the board ignores
     * taps while scored lines are still being shown.
     */
    private boolean isAnimating = false;
    /**
     * Written by the cell listener and read later by the S and O dialog listeners, so they always
     * refer to the cell that opened the current dialog.
     */
    private int cur_i,cur_j;
    private boolean isPlayingWithAndroid=true;
    /**
     * Flips only in ChangeTurn, so a player who completes an SOS moves again.
     */
    private boolean isPlayer1Turn;
    private Button scoreBtn,player1Btn,player2Btn;
    private Button prevButton;
    /**
     * The last SOS painted red, which the next animation tick turns gray.
     */
    private SosStruct previousSos;
    /**
     * Set by FinishGame or FinishGameAndRemoveHandlers. Both posted tasks return at once once it
     * is true.
     */
    public boolean isGameFinished = false;
    /**
     * SOS lines the human has already scored in the current turn across consecutive moves. It
     * feeds the bonus in AnimateSos and is reset by ChangeTurn.
     */
    private int totalSosInTurn = 0;
    private MainActivity activity;
    private SoundPool soundPool;
    private final int sosSoundIndex;
    private final int letterSoundIndex;
    /**
     * A tap counts only if the cell is empty, no animation is running, and either two people are
     * playing or it is player 1's turn. This keeps the human out during Android's turn.
     */
    View.OnClickListener buttonListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Button btn=(Button)v;
            if(btn.getText().equals("") && !isAnimating && (!isPlayingWithAndroid || isPlayer1Turn==true)){
                String tag=(String) v.getTag();
                String[] indexes=tag.split("-");
                // Both indexes come from the "i-j" tag set in InitTable.
                cur_i=Integer.parseInt(indexes[0]);
                cur_j=Integer.parseInt(indexes[1]);

                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.so_dialog);
                dialog.setTitle(selectletterText);

                Button sBtn,oBtn;
                sBtn=dialog.findViewById(R.id.sBtn);
                oBtn=dialog.findViewById(R.id.oBtn);
                sBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button));
                sBtn.setTextAppearance(activity, R.style.DialogButtonText);
                sBtn.setTypeface(Typeface.create(GameColors.GetFont(activity), Typeface.BOLD));
                oBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button));
                oBtn.setTextAppearance(activity, R.style.DialogButtonText);
                oBtn.setTypeface(Typeface.create(GameColors.GetFont(activity), Typeface.BOLD));

                // The S and O handlers differ only in the letter. Player 1 cells get the blue
                // background, and the other side gets light blue, the same colour Android's moves
                // use.
                sBtn.setOnClickListener(new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        if(isPlayer1Turn==true)
                            cells[cur_i][cur_j].setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button));
                        else
                            cells[cur_i][cur_j].setBackgroundDrawable(getResources().getDrawable(R.drawable.light_blue_button));
                        // The text is set before IsTableFull runs, so the check below sees this
                        // cell as filled.
                        cells[cur_i][cur_j].setText("S");
                        HighlightLastMove(cur_i,cur_j);
                        ArrayList<SosStruct> curSosList = CheckNewSos(cur_i, cur_j, 'S');

                        // A full board with no new SOS ends here. When SOS lines were found, the
                        // animation task ends the game after showing them instead.
                        if(IsTableFull() && curSosList.size() == 0)
                        {
                            FinishGame();
                        }

                        // An empty list passes the turn and, against Android, schedules its reply.
                        // A non-empty list keeps the turn and starts the animation.
                        if(curSosList.size()==0) {
                            ChangeTurn();
                            if(isPlayingWithAndroid)
                                WaitAndPlayAndroid();
                        }
                        else
                            AnimateSos(curSosList);
                        PlaySound(letterSoundIndex);
                        // Dismissing last keeps the dialog open until the move has been fully
                        // applied.
                        dialog.dismiss();
                    }
                });
                // Same flow as the S handler, with the letter O placed.
                oBtn.setOnClickListener(new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        if(isPlayer1Turn==true)
                            cells[cur_i][cur_j].setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button));
                        else
                            cells[cur_i][cur_j].setBackgroundDrawable(getResources().getDrawable(R.drawable.light_blue_button));
                        cells[cur_i][cur_j].setText("O");
                        HighlightLastMove(cur_i,cur_j);
                        ArrayList<SosStruct> curSosList = CheckNewSos(cur_i, cur_j, 'O');

                        if(IsTableFull() && curSosList.size() == 0)
                        {
                            FinishGame();
                        }

                        if(curSosList.size()==0) {
                            ChangeTurn();
                            if(isPlayingWithAndroid)
                                WaitAndPlayAndroid();
                        }
                        else
                            AnimateSos(curSosList);
                        PlaySound(letterSoundIndex);
                        dialog.dismiss();
                    }

                });

                dialog.show();

            }
        }
    };
    /**
     * Bonus points for the human when playing against Android. They are shown in scoreBtn and sent
     * to activity.submitScore at the end.
     */
    private int totalPoint=0;

    /**
     * The context is cast to MainActivity, so the view can only be built from that activity. The
     * texts are read first because the dialog and FinishGame use them later.
     */
    public GameView(Context context, boolean isPlayingWithAndroid)
    {
        super(context);
        activity = (MainActivity) context;

        selectletterText = activity.getString(R.string.select_letter);
        youWonText = activity.getString(R.string.you_won);
        firstPlayerWonText =  activity.getString(R.string.first_player_won);
        youLostText =  activity.getString(R.string.you_lost);
        secondPlayerWonText =  activity.getString(R.string.second_player_won);
        gameDrawText =  activity.getString(R.string.game_draw);

        this.isPlayingWithAndroid = isPlayingWithAndroid;
        // The full display size, not the parent's size, sets the cell grid.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;
        cellWidth = (double)width/widthPart;
        cellHeight = (double)height/heightPart;
        mHandler = new Handler();
        this.playAndroidHandler = new Handler();

        int[] gradientColors = { Color.rgb(78, 78, 78), Color.rgb(36, 36, 36) };
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, gradientColors);
        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // The integer division happens before the float multiply. For a height of 1920 that is 960
        // * 1.6, a radius of 1536 pixels.
        gd.setGradientRadius(height/2*1.6f);
        gd.setGradientCenter(0.5f,0.5f);
        setBackgroundDrawable(gd);

        isPlayer1Turn=true;
        scoreBtn=new Button(activity);
        scoreBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.empty_button));
        scoreBtn.setTextAppearance(activity, R.style.LargeButtonText);
        scoreBtn.setClickable(false);
        scoreBtn.setTypeface(Typeface.create(GameColors.GetFont(activity), Typeface.BOLD));
        // The score box is 3.5 units wide and starts at 2.25, so it spans 2.25 to 5.75 and sits
        // centered on the 8-unit width.
        LayoutParams scoreBtnLayoutParams = new LayoutParams ((int)Math.ceil(cellWidth*3.5), (int)Math.ceil(cellHeight*1));
        scoreBtnLayoutParams.leftMargin = (int)(cellWidth*2.25);
        scoreBtnLayoutParams.topMargin = (int)(cellHeight*0.75);
        addView(scoreBtn, scoreBtnLayoutParams);


        ImageView user1ImageView = new ImageView(activity);
        user1ImageView.setImageDrawable(getResources().getDrawable(R.drawable.user1));
        // The avatars sit at 0.75 and 6.25 units, just above the player score buttons.
        LayoutParams user1Params = new LayoutParams ((int)Math.ceil(cellWidth*1), (int)Math.ceil(cellHeight*0.5));
        user1Params.leftMargin = (int)(cellWidth*0.75);
        user1Params.topMargin = (int)(cellHeight*0.2);

        ImageView user2ImageView = new ImageView(activity);
        user2ImageView.setImageDrawable(getResources().getDrawable(R.drawable.user2));
        LayoutParams user2Params = new LayoutParams ((int)Math.ceil(cellWidth*1), (int)Math.ceil(cellHeight*0.5));
        user2Params.leftMargin = (int)(cellWidth*6.25);
        user2Params.topMargin = (int)(cellHeight*0.2);

        // Against Android, the avatars change to a person image and an Android image.
        if(isPlayingWithAndroid) {
            user1ImageView.setImageDrawable(getResources().getDrawable(R.drawable.user));
            user2ImageView.setImageDrawable(getResources().getDrawable(R.drawable.android));
        }



        addView(user1ImageView, user1Params);
        addView(user2ImageView, user2Params);

        // Player 1 starts with the red background because isPlayer1Turn is true at start. The "0"
        // text must stay numeric, since FinishGame parses it.
        player1Btn=new Button(activity);
        player1Btn.setText("0");
        player1Btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_button));
        player1Btn.setTextAppearance(activity, R.style.LargeButtonText);
        player1Btn.setClickable(false);
        player1Btn.setTypeface(Typeface.create(GameColors.GetFont(activity), Typeface.BOLD));
        LayoutParams player1Params = new LayoutParams ((int)Math.ceil(cellWidth*1.5), (int)Math.ceil(cellHeight*1));
        player1Params.leftMargin = (int)(cellWidth*0.5);
        player1Params.topMargin = (int)(cellHeight*0.75);
        addView(player1Btn, player1Params);

        player2Btn=new Button(activity);
        player2Btn.setText("0");
        player2Btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.empty_button));
        player2Btn.setTextAppearance(activity, R.style.LargeButtonText);
        player2Btn.setClickable(false);
        player2Btn.setTypeface(Typeface.create(GameColors.GetFont(activity), Typeface.BOLD));
        LayoutParams player2Params = new LayoutParams((int)Math.ceil(cellWidth*1.5), (int)Math.ceil(cellHeight*1));
        player2Params.leftMargin = (int)(cellWidth*6);
        player2Params.topMargin = (int)(cellHeight*0.75);
        addView(player2Btn, player2Params);

        // Up to 4 sounds can play at once. The sample ids returned by load are kept and passed to
        // soundPool.play in PlaySound.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        sosSoundIndex = soundPool.load(context, R.raw.level, 1);
        letterSoundIndex = soundPool.load(context, R.raw.letter, 1);
        // The banner is added before the board is built, and all the children are placed with
        // absolute margins.
        AddAdView();
        InitTable();
    }
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // The view leaves the window only when the game is left, so its sounds are freed here.
        soundPool.release();
    }
    /**
     * Anchors a standard banner at the bottom centre. An ad is requested only when ConsentUtils
     * returns a request, otherwise the view is added with nothing loaded.
     */
    private void AddAdView()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        AdView adView = new AdView(activity);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);

        AdRequest adRequest = ConsentUtils.getAdRequest(activity);
        if (adRequest != null) {
            adView.loadAd(adRequest);
        }
        addView(adView, params);
    }
    /**
     * Each cell button gets the same listener and a tag with its indexes. Two rows of units are
     * left above the board for the header.
     */
    private void InitTable(){
        cells=new Button[xCellCount][yCellCount];
        for(int i=0;i<this.xCellCount;i++){
            for(int j=0;j<this.yCellCount;j++){
                cells[i][j]=new Button(activity);
                cells[i][j].setText("");
                cells[i][j].setTag(i+"-"+j);
                cells[i][j].setBackgroundDrawable(getResources().getDrawable(R.drawable.empty_button));
                cells[i][j].setTextAppearance(activity, R.style.ButtonText);
                cells[i][j].setTypeface(Typeface.create(GameColors.GetFont(activity), Typeface.BOLD));
                LayoutParams params = new LayoutParams((int)Math.ceil(cellWidth), (int)Math.ceil(cellHeight));
                // For i=3, j=0 with 135x160 cells, the margins are left 405 and top 320.
                params.leftMargin = (int)(cellWidth*i);
                params.topMargin = (int)(cellHeight*(j+2));
                cells[i][j].setOnClickListener(buttonListener);
                addView(cells[i][j],params);
            }
        }
    }

    /**
     * Unlike FinishGame, this shows no result and submits no score. It only stops further play
     * from the posted tasks.
     */
    public void FinishGameAndRemoveHandlers()
    {
        isGameFinished=true;
        // Both the animation task and a pending Android move are cancelled.
        mHandler.removeCallbacks(mAnimateSosTask);
        playAndroidHandler.removeCallbacks(playAndroidTask);
    }
    /**
     * Returns the previous cell to the normal style and gives this cell the lime green style. The
     * bold game font is set again after each setTextAppearance call so the cells keep the same
     * typeface.
     */
    private void HighlightLastMove(int i, int j)
    {
        if(prevButton !=null)
        {
            prevButton.setTextAppearance(activity, R.style.ButtonText);
            prevButton.setTypeface(Typeface.create(GameColors.GetFont(activity), Typeface.BOLD));
        }
        cells[i][j].setTextAppearance(activity, R.style.LimeGreenButtonText);
        cells[i][j].setTypeface(Typeface.create(GameColors.GetFont(activity), Typeface.BOLD));

        prevButton = cells[i][j];
    }
    /**
     * Moves the red background to the player who now moves, and clears the in-turn bonus counter.
     */
    private void ChangeTurn()
    {
        isPlayer1Turn = !isPlayer1Turn;
        totalSosInTurn = 0;
        if(isPlayer1Turn) {
            player1Btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_button));
            player2Btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.empty_button));
        }
        else
        {
            player2Btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_button));
            player1Btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.empty_button));
        }
    }

    /**
     * The animation task calls this once per SOS, so a score rises by one on each tick with its
     * own sound.
     */
    private void IncrementSosCount(int increment)
    {
        if(isPlayer1Turn) {
            player1Count+=increment;
            player1Btn.setText(""+player1Count);
        }
        else {
            player2Count+=increment;
            player2Btn.setText(""+player2Count);

        }
        PlaySound(sosSoundIndex);
    }
    /**
     * Reads only the neighbours, never cell (i,j) itself. That lets PlayAndroid test either letter
     * on an empty cell. For S, the cell is an end of the line, in any of 8 directions. For O, it
     * is the middle, on 4 axes. Example: S at (2,2) with O at (3,2) and S at (4,2) matches on c5
     * and adds (c0, c5, (4,2)). X is the column and Y the row, so "top" means Y-1.
     */
    private ArrayList<SosStruct> CheckNewSos(int i,int j,char c)
    {
        ArrayList<SosStruct> resultList= new ArrayList<SosStruct>();
        Coordinate c0=new Coordinate(i,j);

        Coordinate c1=c0.GetTopLeft();
        Coordinate c2=c0.GetTop();
        Coordinate c3=c0.GetTopRight();

        Coordinate c4=c0.GetLeft();
        Coordinate c5=c0.GetRight();

        Coordinate c6=c0.GetBottomLeft();
        Coordinate c7=c0.GetBottom();
        Coordinate c8=c0.GetBottomRight();

        if(c == 'S')
        {
            // IsValid is checked before GetChar because GetChar indexes cells directly and would
            // fail off the board.
            if(c1.IsValid() && c1.GetTopLeft().IsValid() && c1.GetChar()=='O' && c1.GetTopLeft().GetChar() == 'S')
            {
                resultList.add(new SosStruct(c0,c1,c1.GetTopLeft()));
            }
            if(c2.IsValid() && c2.GetTop().IsValid() && c2.GetChar()=='O' && c2.GetTop().GetChar() == 'S')
            {
                resultList.add(new SosStruct(c0,c2,c2.GetTop()));
            }
            if(c3.IsValid() && c3.GetTopRight().IsValid() && c3.GetChar()=='O' && c3.GetTopRight().GetChar() == 'S')
            {
                resultList.add(new SosStruct(c0,c3,c3.GetTopRight()));
            }
            if(c4.IsValid() && c4.GetLeft().IsValid() && c4.GetChar()=='O' && c4.GetLeft().GetChar() == 'S')
            {
                resultList.add(new SosStruct(c0,c4,c4.GetLeft()));
            }
            if(c5.IsValid() && c5.GetRight().IsValid() && c5.GetChar()=='O' && c5.GetRight().GetChar() == 'S')
            {
                resultList.add(new SosStruct(c0,c5,c5.GetRight()));
            }
            if(c6.IsValid() && c6.GetBottomLeft().IsValid() && c6.GetChar()=='O' && c6.GetBottomLeft().GetChar() == 'S')
            {
                resultList.add(new SosStruct(c0,c6,c6.GetBottomLeft()));
            }
            if(c7.IsValid() && c7.GetBottom().IsValid() && c7.GetChar()=='O' && c7.GetBottom().GetChar() == 'S')
            {
                resultList.add(new SosStruct(c0,c7,c7.GetBottom()));
            }
            if(c8.IsValid() && c8.GetBottomRight().IsValid() && c8.GetChar()=='O' && c8.GetBottomRight().GetChar() == 'S')
            {
                resultList.add(new SosStruct(c0,c8,c8.GetBottomRight()));
            }

        }
        else
        {
            // Opposite neighbours are paired: c1 with c8, c4 with c5, c6 with c3, and c2 with c7.
            if(c1.IsValid() && c8.IsValid() && c1.GetChar() == 'S' && c8.GetChar() == 'S')
            {
                resultList.add(new SosStruct(c1,c0,c8));
            }
            if(c4.IsValid() && c5.IsValid() && c4.GetChar() == 'S' && c5.GetChar() == 'S')
            {
                resultList.add(new SosStruct(c4,c0,c5));
            }
            if(c6.IsValid() && c3.IsValid() && c6.GetChar() == 'S' && c3.GetChar() == 'S')
            {
                resultList.add(new SosStruct(c6,c0,c3));
            }
            if(c2.IsValid() && c7.IsValid() && c2.GetChar() == 'S' && c7.GetChar() == 'S')
            {
                resultList.add(new SosStruct(c2,c0,c7));
            }
        }
        return resultList;
    }

    /**
     * Shared with mAnimateSosTask, which removes one entry per tick.
     */
    private ArrayList<SosStruct> curSosList;
    /**
     * Bonus for the human against Android: SOS number k in a move earns totalSosInTurn*10 +
     * k*k*10. Example: from 0 with 2 lines, 10 + 40 = 50, then totalSosInTurn becomes 2. A later
     * 1-line move in the same turn earns 2*10 + 10 = 30.
     */
    private void AnimateSos(ArrayList<SosStruct> sosList)
    {
        if(sosList.size()>0)
        {
            if(isPlayer1Turn && isPlayingWithAndroid){
                for(int i=1;i<=sosList.size();i++){
                    totalPoint += totalSosInTurn * 10 + (i * i) * 10;
                }
                totalSosInTurn += sosList.size();
                scoreBtn.setText(totalPoint+"");
            }
            isAnimating = true;
            curSosList = sosList;
            // Removing any pending tick first keeps a single animation chain running. The first
            // tick comes after 100 ms.
            mHandler.removeCallbacks(mAnimateSosTask);
            mHandler.postDelayed(mAnimateSosTask, 100);
        }
    }
    /**
     * Each tick grays the previous SOS, then paints the next one red, credits it and reschedules
     * itself. Two lines take three ticks: red first; gray first and red second; gray second and
     * finish. At the end the game is finished if the board is full, otherwise taps are unlocked.
     */
    private Runnable mAnimateSosTask=new Runnable() {
        public void run() {

            if(isGameFinished)     return;

            // animation
            if(previousSos != null)
            {
                ChangeCellColor(cells[previousSos.C1.X][previousSos.C1.Y],R.drawable.gray_button);
                ChangeCellColor(cells[previousSos.C2.X][previousSos.C2.Y],R.drawable.gray_button);
                ChangeCellColor(cells[previousSos.C3.X][previousSos.C3.Y],R.drawable.gray_button);
            }

            if(curSosList.size()==0)
            {
                if(IsTableFull())
                {
                    FinishGame();
                }
                else
                {
                    isAnimating = false;
                    // The turn does not change after a scoring move, so when Android scored, it
                    // moves again right away.
                    if(isPlayer1Turn == false && isPlayingWithAndroid){
                        PlayAndroid();
                    }
                }
                return;
            }

            if(curSosList.size()>0)
            {
                IncrementSosCount(1);
                // remove(0) shows the lines in the order CheckNewSos found them.
                SosStruct currentSos = curSosList.remove(0);
                ChangeCellColor(cells[currentSos.C1.X][currentSos.C1.Y],R.drawable.red_button);
                ChangeCellColor(cells[currentSos.C2.X][currentSos.C2.Y],R.drawable.red_button);
                ChangeCellColor(cells[currentSos.C3.X][currentSos.C3.Y],R.drawable.red_button);
                previousSos = currentSos;
            }

            mHandler.postDelayed(mAnimateSosTask, interval);
        }
    };

    private void ChangeCellColor(Button btn,int res){
        btn.setBackgroundDrawable(getResources().getDrawable(res));
    }

    /**
     * Wrapped in a field so that WaitAndPlayAndroid and FinishGameAndRemoveHandlers can cancel
     * this exact callback.
     */
    private Runnable playAndroidTask=new Runnable() {
        public void run() {
            PlayAndroid();
        }
    };

    /**
     * Sounds stay off until setSoundOn(true) is called.
     */
    private boolean soundOn = false;
    String selectletterText;
    private String youWonText;
    private String firstPlayerWonText;
    private String youLostText;
    private String secondPlayerWonText;
    private String gameDrawText;



    public void setSoundOn(boolean soundOn)
    {
        this.soundOn=soundOn;
    }
    /**
     * The volume is the music stream's current level over its maximum, for example 6 of 15 gives
     * 0.4 on both channels. Any exception from the audio calls is caught and dropped, so a sound
     * error leaves the move unaffected.
     */
    private void PlaySound(int soundIndex)
    {
        if(soundOn == true){
            try{
                AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                soundPool.play(soundIndex, volume, volume, 1, 0, 1f);
            }
            catch(Exception e){

            }
        }
    }
    private void WaitAndPlayAndroid()
    {
        // Removing first leaves at most one Android move pending.
        playAndroidHandler.removeCallbacks(playAndroidTask);
        playAndroidHandler.postDelayed(playAndroidTask, interval);
    }

    /**
     * Returns false at the first empty cell, and true only when every cell has text.
     */
    private boolean IsTableFull()
    {
        for(int i=0;i<xCellCount;i++)
        {
            for(int j=0;j<yCellCount;j++)
            {
                if(cells[i][j].getText() == "")
                    return false;
            }
        }
        return true;
    }

    private void FinishGame()
    {
        // Scores are read from the button texts, which IncrementSosCount keeps in step with the
        // counters.
        int player1Score = Integer.parseInt(player1Btn.getText().toString());
        int player2Score = Integer.parseInt(player2Btn.getText().toString());

        String finishMsg="";
        if(player1Score>player2Score){
            finishMsg= isPlayingWithAndroid ?  youWonText : firstPlayerWonText;
        }
        else if(player1Score<player2Score){
            finishMsg= isPlayingWithAndroid ? youLostText : secondPlayerWonText;
        }
        else{
            finishMsg=gameDrawText;
        }

        scoreBtn.setText(finishMsg);

        // isGameFinished is set only after this check, so a repeated call does not submit the
        // score again. The score is submitted only against Android.
        if(isPlayingWithAndroid && !isGameFinished){
            activity.submitScore(totalPoint);
        }
        isGameFinished = true;

        activity.displayInterstitial(1.0);
    }

    /**
     * A column and row pair on the board. The neighbour getters can return positions off the
     * board, so callers check IsValid before reading.
     */
    public class Coordinate
    {
        public Coordinate(int i,int j){
            this.X=i;
            this.Y=j;
        }
        int X,Y;

        public boolean IsEqual(Coordinate c)
        {
            return c.X == X && c.Y == Y;
        }

        public boolean IsValid(){
            return X >=0 && X < xCellCount && Y >= 0 && Y < yCellCount;
        }

        public Coordinate GetTopLeft(){
            return new Coordinate(X-1,Y-1);
        }
        public Coordinate GetTop()	{ return new Coordinate(X,Y-1); }
        public Coordinate GetTopRight(){ return new Coordinate(X+1,Y-1); }

        public Coordinate GetLeft(){ return new Coordinate(X-1,Y); }
        public Coordinate GetRight() { return new Coordinate(X+1,Y); }

        public Coordinate GetBottomLeft(){ return new Coordinate(X-1,Y+1); }
        public Coordinate GetBottom() { return new Coordinate(X,Y+1); }
        public Coordinate GetBottomRight() { return new Coordinate(X+1,Y+1); }

        /**
         * An empty cell reads as 'X', which matches neither 'S' nor 'O' in CheckNewSos.
         */
        public char GetChar()
        {
            return cells[X][Y].getText().length()>0 ? cells[X][Y].getText().charAt(0) : 'X';
        }

        /**
         * Converts to the pixel centre of the cell, with the same two-row header offset as
         * InitTable. Cell (0,0) with 135x160 cells gives (67, 400).
         */
        public Coordinate GetCenterCoordinate(){
            return new Coordinate((int)((X+0.5)*cellWidth), (int)((Y+2.5)*cellHeight));
        }
    }

    /**
     * One completed line in board order. C2 is always the O: for a placed S, C1 is the new S and
     * C3 the far S, and for a placed O, C1 and C3 are the two S ends.
     */
    public class SosStruct{
        Coordinate C1,C2,C3;

        public SosStruct(Coordinate c1, Coordinate c2,
                         Coordinate c3) {
            C1=c1;
            C2=c2;
            C3=c3;
        }
        /**
         * The comparison is ordered, so the same line stored in reverse does not count as equal.
         */
        public boolean IsEqual(SosStruct other)
        {
            return C1.X == other.C1.X && C1.Y == other.C1.Y
                    && C2.X == other.C2.X
                    && C2.Y == other.C2.Y
                    && C3.X == other.C3.X
                    && C3.Y == other.C3.Y;

        }
    }

    /**
     * Android's move. First it scores both letters on every empty cell. Then, from a roll of 0 to
     * 9, it picks a defensive random cell, the best scoring cell, or a random scoring cell.
     * Finally it applies the move the same way a player's move is applied.
     */
    private void PlayAndroid()
    {
        // A move still queued when the game ends or is left makes no change to the finished game.
        if(isGameFinished)     return;

        // Filled cells keep -1. Empty cells get the number of SOS lines that letter would make
        // there.
        int[][] emptySCount=new int[xCellCount][yCellCount];
        int[][] emptyOCount=new int[xCellCount][yCellCount];

        // Initialization of arrays to -1
        for(int i=0;i<xCellCount;i++)
        {
            for(int j=0;j<yCellCount;j++)
            {
                emptySCount[i][j] = -1;
                emptyOCount[i][j] = -1;
            }
        }

        ArrayList<Coordinate> emptySquares = new ArrayList<GameView.Coordinate>();
        ArrayList<Coordinate> emptyIfS = new ArrayList<GameView.Coordinate>();
        ArrayList<Coordinate> emptyIfO = new ArrayList<GameView.Coordinate>();

        int maxEmptyS = -1,maxEmptyO=-1;
        Coordinate maxSCoordinate=null,maxOCoordinate=null;

        for(int i=0;i<xCellCount;i++)
        {
            for(int j=0;j<yCellCount;j++)
            {
                if(cells[i][j].getText()=="")
                {
                    ArrayList<SosStruct> sosIfS=CheckNewSos(i,j,'S');
                    ArrayList<SosStruct> sosIfO=CheckNewSos(i,j,'O');

                    emptySCount[i][j] = sosIfS.size();
                    emptyOCount[i][j] = sosIfO.size();

                    // The strict > keeps the first cell in column-major scan order on ties.
                    // Because the maximum starts at -1, the first empty cell is recorded even with
                    // 0 lines.
                    if(emptySCount[i][j] > maxEmptyS ){
                        maxEmptyS = emptySCount[i][j];
                        maxSCoordinate = new Coordinate(i,j);
                    }

                    if(emptyOCount[i][j] > maxEmptyO){
                        maxEmptyO = emptyOCount[i][j];
                        maxOCoordinate = new Coordinate(i,j);
                    }

                    emptySquares.add(new Coordinate(i,j));

                    if(sosIfS.size() > 0){
                        emptyIfS.add(new Coordinate(i,j));
                    }

                    if(sosIfO.size() > 0){
                        emptyIfO.add(new Coordinate(i,j));
                    }
                }
            }
        }

        // No empty cell is left, so nothing can be played.
        if(emptySquares.size() == 0)
        {
            if(IsTableFull())
                FinishGame();
            return;
        }

        Random random = new Random();
        // Rolls 0 and 1 (20%) force the defensive branch even when a scoring move exists. Rolls 2
        // to 5 pick a random scoring cell, and 6 to 9 take the highest-scoring one.
        int randomSOS = random.nextInt(10);


        Coordinate target = null;
        char targetChar='S'; // by default we put S
        // if the current player does not have any sos lets choose random
        if((maxEmptyS <= 0 && maxEmptyO<=0) || randomSOS < 2 )
        {
            if(emptySquares.size()==1){
                target = emptySquares.get(0);
            }
            else{
                // we check if hopeless we find a spot with min hope

                int count=0;
                int minMaxForOpponent=Integer.MAX_VALUE;
                // Draws up to 10 random empty cells, and may draw the same one twice. It stops
                // early once a candidate lets the opponent score nothing on the next move.
                while(count<10 && minMaxForOpponent!=0)
                {
                    int index = random.nextInt(emptySquares.size());
                    Coordinate candidate = emptySquares.get(index);

                    // we try both letters in the candidate and check the opponent's best reply
                    // first we try one letter
                    int oppMaxSosCountS = 0;
                    int oppMaxSosCountO = 0;

                    char firstLetter = 'S', secondLetter = 'O';
                    if(random.nextBoolean())
                    {
                        firstLetter = 'O'; secondLetter = 'S';
                    }

                    // The letter is written temporarily so that CheckNewSos on the other cells
                    // sees it. The cell is cleared again after both letters have been tried.
                    cells[candidate.X][candidate.Y].setText(""+firstLetter);
                    for(int i=0;i<emptySquares.size();i++) // we iterate other empty cells (opponents max option)
                    {
                        if(i!=index) // lets not check ourselves
                        {
                            Coordinate curCoordinate = emptySquares.get(i);
                            int oppMaxSos= Math.max(CheckNewSos(curCoordinate.X,curCoordinate.Y,'S').size(),CheckNewSos(curCoordinate.X,curCoordinate.Y,'O').size());
                            if(oppMaxSos > oppMaxSosCountS )
                            {
                                oppMaxSosCountS = oppMaxSos;
                            }
                        }
                    }

                    cells[candidate.X][candidate.Y].setText(""+secondLetter); // then we try with the other letter
                    for(int i=0;i<emptySquares.size();i++) // we iterate other empty cells (opponents max option)
                    {
                        if(i!=index) // lets not check ourselves
                        {
                            Coordinate curCoordinate = emptySquares.get(i);
                            int oppMaxSos= Math.max(CheckNewSos(curCoordinate.X,curCoordinate.Y,'S').size(),CheckNewSos(curCoordinate.X,curCoordinate.Y,'O').size());
                            if(oppMaxSos > oppMaxSosCountO)
                            {
                                oppMaxSosCountO = oppMaxSos;
                            }
                        }
                    }

                    // Despite their names, oppMaxSosCountS belongs to firstLetter and
                    // oppMaxSosCountO to secondLetter. Example: first 'O' allows the opponent 1
                    // line, second 'S' allows 0. The minimum is 0, the second count is smaller, so
                    // 'S' is chosen and the loop stops.
                    int candidateMinMax=Math.min(oppMaxSosCountS,oppMaxSosCountO);

                    if(candidateMinMax < minMaxForOpponent)
                    {
                        minMaxForOpponent= candidateMinMax;
                        if(oppMaxSosCountO < oppMaxSosCountS){
                            target = candidate;
                            targetChar = secondLetter;
                        }
                        else{
                            target = candidate;
                            targetChar = firstLetter;
                        }
                    }
                    // Restoring the empty text leaves the board as it was before the trial.
                    cells[candidate.X][candidate.Y].setText("");
                    count++;
                }
            }
        }
        // else (having at least one option to increase score)
        else
        {
            if(randomSOS > 5)
            {
                // lets take the apex choice
                if(maxEmptyS >= maxEmptyO){
                    target = maxSCoordinate;
                    targetChar = 'S';
                }
                else{
                    target= maxOCoordinate;
                    targetChar = 'O';
                }
            }
            else
            {
                // compute mixed set and play random

                int totalCount = emptyIfS.size() + emptyIfO.size();
                int sCount = emptyIfS.size();
                emptyIfS.addAll(emptyIfO);
                int index = random.nextInt(totalCount);
                target = emptyIfS.get(index);
                if(index < sCount)
                    targetChar = 'S';
                else
                    targetChar = 'O';
            }
        }
        // Android's cells use the light blue background, and the normal text style is set before
        // HighlightLastMove turns it lime green.
        cells[target.X][target.Y].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.light_blue_button));
        cells[target.X][target.Y].setTextAppearance(activity, R.style.ButtonText);
        cells[target.X][target.Y].setTypeface(Typeface.create(GameColors.GetFont(activity), Typeface.BOLD));
        cells[target.X][target.Y].setText(""+targetChar);
        HighlightLastMove(target.X,target.Y);
        ArrayList<SosStruct> resultSos = CheckNewSos(target.X, target.Y, targetChar);
        PlaySound(letterSoundIndex);
        // With no SOS the turn goes back to the human at once. With SOS lines the animation runs,
        // and its task calls PlayAndroid again when it ends.
        if(resultSos.size()==0) {
            if(IsTableFull())
                FinishGame();
            else
                ChangeTurn();
        }
        else
            AnimateSos(resultSos);
    }

}
