/*
 * Presents one quiz question for the position stored in shared preferences, picking one of three
 * question variants at random and showing its three options in shuffled order. A tap on an answer
 * plays that answer's frame animation; a one-shot Timer fires 500 ms later, and its task sends a
 * message to intentHandler, which runs on the main thread and decides the outcome. The handler
 * counts an answer right when its slot holds option 1, records a pass and moves to dadui, or
 * otherwise opens dacuo while keeping this screen underneath. isAnimating ignores further answer
 * taps while a timer is pending.
 */
package com.prisavia.whereisdrsun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class wendati extends Activity
{
	////////////////////////////////////////////////////////////////////////
	// 变量
	////////////////////////////////////////////////////////////////////////
	
	int nQuizId = 0;  // 题目ID
	/**
	 * Variant 1..3 drawn in onCreate; used both in the question resource name and in nQuizId.
	 */
	int nQuizOrderForPosition = 0;  // 同一position下题目顺序, 用来选题目
	/**
	 * Question bank index: equals nposition, except that npositionForFinalQuiz maps to 15, so the
	 * resource names use banks 0..15.
	 */
	int npositionOrder = 0;  // 位置顺序, 用来对应题库
	/**
	 * The position that is served bank 15 instead of a bank matching its own number.
	 */
	final static int npositionForFinalQuiz = 24;  // 最终题目的npositionOrder是15
	Integer nposition;  // 位置索引, 从设置中读取
	public static final String Nposition = "Nposition";
	public String SETTING_PREF = "SETTING_Pref";
	
	ProgressBar progress_loading;  // 等待圈
	ImageButton btn_close;	 // 返回, 后退功能
	
	// 答案顺序随机化相关变量	
	int[] answer_order_array = {1, 2, 3};  // 答案的题目顺序
	/**
	 * Message codes sent from AnimationStoper1..3 to intentHandler; each names the tapped slot,
	 * not the option shown in it.
	 */
	static final int selectOption1 = 1001;  // 选择第1个答案
	static final int selectOption2 = 1002;  // 选择第2个答案
	static final int selectOption3 = 1003;  // 选择第3个答案
	
	// 动画相关
	AnimationDrawable frameAnimation_1;
	AnimationDrawable frameAnimation_2;
	AnimationDrawable frameAnimation_3;
	ImageView quiz_circle_1;
	ImageView quiz_circle_2;
	ImageView quiz_circle_3;
    /**
     * Replaced on each accepted tap; the stopper tasks cancel it through this field.
     */
    Timer animationTimer;	    
	/**
	 * Set on the main thread by an accepted tap and cleared on the Timer thread by the stopper, so
	 * while true no second timer or outcome message can be created.
	 */
	private boolean isAnimating = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		new LocaleSettings(this);
        setContentView(R.layout.wenda);
		progress_loading = (ProgressBar) findViewById(R.id.progress_loading);
        
        // 返回, 退出功能
        btn_close = (ImageButton)findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });        

        // 读取当前位置
        SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
        // Falls back to 0 when the Nposition key has never been written.
        nposition = settings.getInt(Nposition, 0);

        // 题号
        TextView text = (TextView) findViewById(R.id.tasknum);
        // Shown one-based: stored position 0 appears as 1.
        text.setText(String.valueOf(nposition + 1)); 

        // 显示问题
        TextView str_question = (TextView) findViewById(R.id.str_question); 
        // Example: nposition 24 gives npositionOrder 15, reading the same question bank as
        // nposition 15.
        if (nposition == npositionForFinalQuiz) {   // 最终题目对应位置顺序15
        	npositionOrder = 15;
        } else {
        	npositionOrder = nposition;
        }
        
        Random rad = new Random();
        nQuizOrderForPosition = rad.nextInt(3) + 1;  // 在3个题目中随机选择1个
        // Numbers the option sets variant by variant, 16 per variant, giving 1..48 while
        // npositionOrder stays within 0..15. Example: npositionOrder 3 and variant 2 give (2 - 1)
        // * 16 + 4 = 20, so options come from quiz_option_20_1..3 while the question is
        // quiz_question_04_02.
        nQuizId = (nQuizOrderForPosition - 1) * 16 + (npositionOrder + 1);  // 从1开始
   
        String stringName = String.format("quiz_question_%02d_%02d", npositionOrder + 1, nQuizOrderForPosition); // 这里 + 1要注意, 因为npositionOrder赋值的方式
        // getIdentifier resolves the name at run time and returns 0 when no such string exists;
        // setText with id 0 throws Resources.NotFoundException, so every bank and variant pair
        // needs a matching resource.
        int string_resID = getResources().getIdentifier(stringName, "string", getPackageName());
        str_question.setText(string_resID);   
        

        // 显示答案
        shuffleArray(answer_order_array);  // 随机化		
        
        Button daan1 = (Button)findViewById(R.id.daan1);
        stringName = "quiz_option_".concat(String.format("%02d", nQuizId)).concat("_").concat(String.format("%d", answer_order_array[0])); // 这里不需要+1, nQuizId从1开始
        string_resID = getResources().getIdentifier(stringName, "string", getPackageName());
        daan1.setText(string_resID);
        // Reads back the text that the id just resolved to and prepends the letter; letters follow
        // the slot, not the option number.
        daan1.setText("A. ".concat(daan1.getText().toString()));

		Button daan2 = (Button)findViewById(R.id.daan2);
        stringName = "quiz_option_".concat(String.format("%02d", nQuizId)).concat("_").concat(String.format("%d", answer_order_array[1])); // 同上
        string_resID = getResources().getIdentifier(stringName, "string", getPackageName());
        daan2.setText(string_resID);
        daan2.setText("B. ".concat(daan2.getText().toString()));

        Button daan3 = (Button)findViewById(R.id.daan3);
        stringName = "quiz_option_".concat(String.format("%02d", nQuizId)).concat("_").concat(String.format("%d", answer_order_array[2])); // 同上
        string_resID = getResources().getIdentifier(stringName, "string", getPackageName());
        daan3.setText(string_resID);
        daan3.setText("C. ".concat(daan3.getText().toString()));
        
        // 动画初始化
        
        quiz_circle_1 = (ImageView)findViewById(R.id.quiz_circle_1);
        quiz_circle_2= (ImageView)findViewById(R.id.quiz_circle_2);
        quiz_circle_3= (ImageView)findViewById(R.id.quiz_circle_3);
        
        // Each cast requires the ImageView's drawable in the layout to be an AnimationDrawable, or
        // a ClassCastException is thrown here. Registering the view as callback makes every frame
        // change invalidate it so it redraws.
        frameAnimation_1 = (AnimationDrawable) quiz_circle_1.getDrawable();
        frameAnimation_1.setCallback(quiz_circle_1);
        frameAnimation_2 = (AnimationDrawable) quiz_circle_2.getDrawable();
        frameAnimation_2.setCallback(quiz_circle_2);
        frameAnimation_3 = (AnimationDrawable) quiz_circle_3.getDrawable();
        frameAnimation_3.setCallback(quiz_circle_3);
        
        // With restart true, each animation is reset to its first frame.
        frameAnimation_1.setVisible(true, true);
        frameAnimation_2.setVisible(true, true); 
        frameAnimation_3.setVisible(true, true); 
        
        // 选择第一个答案
        daan1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reveals this slot's circle, posts the animation start to the view's queue so it
				// runs on the UI thread after this click, then schedules AnimationStoper1 500 ms
				// later on a new non-daemon Timer thread.
				if ( !isAnimating )
				{
					quiz_circle_1.setVisibility(View.VISIBLE);
					
					quiz_circle_1.post(new AnimationRunner1());
	            	
					isAnimating = true;
	            	animationTimer = new Timer(false);
	            	animationTimer.schedule(new AnimationStoper1(), 500);
				}
			}
        });  
              
        
        // 选择第2个答案
        daan2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the first answer, using circle 2 and AnimationStoper2.
				if ( !isAnimating )
				{
					quiz_circle_2.setVisibility(View.VISIBLE);
					
					quiz_circle_2.post(new AnimationRunner2());
	            	
					isAnimating = true;
	            	animationTimer = new Timer(false);
	            	animationTimer.schedule(new AnimationStoper2(), 500);
				}
			}
        });
        
        
        // 选择第3个答案
        daan3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow for slot 3 with AnimationStoper3.
				if ( !isAnimating )
				{
					quiz_circle_3.setVisibility(View.VISIBLE);
					
					quiz_circle_3.post(new AnimationRunner3());
	            	
					isAnimating = true;
	            	animationTimer = new Timer(false);
	            	animationTimer.schedule(new AnimationStoper3(), 500);
				}
			}
        });        
        

        // 相册
        ImageButton btn_gallery = (ImageButton)findViewById(R.id.shishinianbiao);
        btn_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the result screens, these navigation buttons do not finish the quiz, so
				// back returns to the same question; only the front-page button finishes it.
				progress_loading.setVisibility(View.VISIBLE);
				Intent intent = new Intent(wendati.this, GalleryActivity.class);
	            startActivity(intent);
			}
        });
        
        // 足迹地图
        ImageButton btn_track = (ImageButton)findViewById(R.id.zujiditu);
        btn_track.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress_loading.setVisibility(View.VISIBLE);
				Intent intent = new Intent(wendati.this, ItemizedOverlayDemo.class);
	            startActivity(intent);
			}
        });
        
        // 珍藏集页面
        ImageButton btn_collectionPage = (ImageButton)findViewById(R.id.zhencangji);
        btn_collectionPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress_loading.setVisibility(View.VISIBLE);
				Intent intent = new Intent(wendati.this, badge.class);
	            startActivity(intent);
			}
        });

		// 增强现实
		ImageButton btn_ar = (ImageButton)findViewById(R.id.btn_ar);
		btn_ar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LocationServiceSettings lsSetting = new LocationServiceSettings(wendati.this);

				// With location off only the dialog appears and the quiz stays in place; the
				// dialog closes only through its button.
				if(!lsSetting.isLocationServiceAllowed()) { // 定位服务未启动
					AlertDialog.Builder builder = new AlertDialog.Builder(wendati.this);
					builder.setMessage(
							getResources().getString(R.string.system_ar_not_available_location_service_not_allow_msg)
					)
							.setTitle(
									getResources().getString(R.string.system_ar_not_available_location_service_not_allow_title)
							)
							.setCancelable(false)
							.setNegativeButton(
									getResources().getString(R.string.system_ar_not_available_location_service_not_allow_dismiss),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}
							);

					AlertDialog alert = builder.create();
					alert.show();

				} else {
					progress_loading.setVisibility(View.VISIBLE);
					Intent intent = new Intent(wendati.this, ARView.class);
					startActivity(intent);
				}
			}
		});

		// 返回首页
		ImageButton btn_back_to_frontpage = (ImageButton)findViewById(R.id.btn_back_to_frontpage);
		btn_back_to_frontpage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress_loading.setVisibility(View.VISIBLE);
				Intent intent = new Intent(wendati.this.getBaseContext(), SearchszsActivity.class);
				// CLEAR_TOP with SINGLE_TOP finishes every activity above an existing
				// SearchszsActivity and reuses that instance, and finish() also removes this quiz.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});

    }
	
	@Override
	protected void onStop() {
	    super.onStop();
		// Clears the selection marks when the screen stops, so on return from dacuo the answers
		// look untouched; the stopper has already reset isAnimating, so a new answer can be
		// chosen.
		quiz_circle_1.setVisibility(View.INVISIBLE);
		quiz_circle_2.setVisibility(View.INVISIBLE);
		quiz_circle_3.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the spinner that a navigation click or intentHandler showed before leaving.
		progress_loading.setVisibility(View.INVISIBLE);
	}

	/**
	 * Fisher-Yates shuffle in place: walking i down from the end, each element swaps with a random
	 * index in 0..i, so every ordering is equally likely. At i = 0 the element swaps with itself,
	 * and an empty array skips the loop.
	 */
	static void shuffleArray(int[] ar)  // 整数数组打乱
	{
	    Random rnd = new Random();
	    for (int i = ar.length - 1; i >= 0; i--)
	    {
	      int index = rnd.nextInt(i + 1);
	      int temp = ar[index];
	      ar[index] = ar[i];
	      ar[i] = temp;
	    }
	}
	
	/**
	 * Stores true under a two-digit key: pos 4 becomes quiz_passed_04 and pos 25 becomes
	 * quiz_passed_25. commit() writes synchronously, so the flag is saved before the handler
	 * starts dadui.
	 */
	void writePreferenceForPassQuiz(int pos) // 写入闯关成功记录
	{
        SharedPreferences settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);

        String fieldName = "quiz_passed_".concat(String.format("%02d", pos));

        settings.edit().putBoolean(fieldName, true).commit();
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////
	// 动画相关实现
	////////////////////////////////////////////////////////////////////////////////////////
	
    class AnimationRunner1 implements Runnable 
    {
        /**
         * Called through View.post, so the animation starts on the UI thread.
         */
        public void run() {
            frameAnimation_1.start();
        }
     }    

    /**
     * Runs on the Timer thread, not the UI thread, so it touches only the fields and passes the
     * outcome to intentHandler, which does the view and activity work on the main thread.
     */
    class AnimationStoper1 extends TimerTask 
    {
    	@Override
    	public void run()
    	{
    		// The timer has done its one task, so its thread is ended here.
    		animationTimer.cancel();
    		isAnimating = false;
    		Message msg = new Message();
            msg.what = selectOption1;
            intentHandler.sendMessage(msg);
    	}
    } 
  
    class AnimationRunner2 implements Runnable 
    {
        public void run() {
            // Starts the second circle's animation, posted the same way as AnimationRunner1.
            frameAnimation_2.start();
        }
     }    

    class AnimationStoper2 extends TimerTask 
    {
    	@Override
    	public void run()
    	{
    		// Same steps as AnimationStoper1, reporting slot 2.
    		animationTimer.cancel();
    		isAnimating = false;
    		
    		Message msg = new Message();
            msg.what = selectOption2;
            intentHandler.sendMessage(msg);
    	}
    }      
    
    class AnimationRunner3 implements Runnable 
    {
        public void run() {
            // Starts the third circle's animation on the UI thread.
            frameAnimation_3.start();
        }
     }

    class AnimationStoper3 extends TimerTask 
    {
    	@Override
    	public void run()
    	{
    		// Same steps as AnimationStoper1, reporting slot 3.
    		animationTimer.cancel();
    		isAnimating = false;
    		Message msg = new Message();
            msg.what = selectOption3;
            intentHandler.sendMessage(msg);
    	}
    }

	////////////////////////////////////////////////////////////////////
	// 处理选择答案的消息
	////////////////////////////////////////////////////////////////////

	Handler intentHandler = new Handler()
	{
		// The handler is built with the no-argument constructor while the activity is constructed
		// on the main thread, so messages run on the main looper. Each case checks whether the
		// tapped slot holds option 1; with order {2, 3, 1}, only selectOption3 passes.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case selectOption1:
				{
					progress_loading.setVisibility(View.VISIBLE);
					if(answer_order_array[0] == 1) 
					{
						// nposition + 1 makes the pass key one-based like the on-screen number.
						// Finishing after startActivity drops this quiz, so back from dadui goes
						// past it.
						writePreferenceForPassQuiz(nposition + 1);  
						Intent intent = new Intent(wendati.this, dadui.class);
						startActivity(intent);
						finish();
					}
					else
					{
						// A wrong answer keeps this activity alive, so dacuo's retry button brings
						// the same question and order back.
						Intent intent = new Intent(wendati.this, dacuo.class);
						startActivity(intent);
					}
					break;
				}
				
				case selectOption2:
				{
					progress_loading.setVisibility(View.VISIBLE);
					// Slot B passes only when the shuffle placed option 1 there.
					if(answer_order_array[1] == 1) 
					{                                                                                          	
						writePreferenceForPassQuiz(nposition + 1); 
						Intent intent = new Intent(wendati.this, dadui.class);
						startActivity(intent);
						finish();
					}
					else
					{
						Intent intent = new Intent(wendati.this, dacuo.class);
						startActivity(intent);
					}
					break;
				}		
				
				case selectOption3:
				{
					progress_loading.setVisibility(View.VISIBLE);
					// Slot C passes only when option 1 ended up last after the shuffle.
					if(answer_order_array[2] == 1) 
					{
						writePreferenceForPassQuiz(nposition + 1); 
						Intent intent = new Intent(wendati.this, dadui.class);
						startActivity(intent);
						finish();
					}
					else
					{
						Intent intent = new Intent(wendati.this, dacuo.class);
						startActivity(intent);
					}
					break;
				}			
			}
		}
	};
}
