/*
 * Shows a modal text entry dialog and lets a worker thread wait for what the user typed.
 * setPropertycv() stores prompt, caption, initial text, length limit, input mode and image path.
 * doModal() creates mArg, posts a SHOW message to TextInputHandler, whose thread builds the dialog
 * in showDialog(), and blocks until a listener or cancelDialog() releases mArg. The OK path and
 * the Enter key in TextInputKeyListener copy the text into mText and set mStatus, so getText()
 * returns the text only after a confirmation. The Back key, the cancel path, pause() and destroy()
 * release the waiter with false.
 */
package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsanix.vividruntime.support.UtilArgument;
import com.ggee.vividruntime.gg_911.R;

/**
 * テキスト入力ダイアログ処理を行う
 */
public class MyTextInput {
	/**
	 * Message codes sent to TextInputHandler.
	 */
	static final int TEXTINPUT_PARAM_SHOW = 0;
	static final int TEXTINPUT_PARAM_CANCEL = 1;
	/**
	 * Basic property types; the extension types below use separate values from 1000 up.
	 */
	private static final int PARAM_TYPE_PROMPT = 0;
	private static final int PARAM_TYPE_CAPTION = 1; 
	private static final int PARAM_TYPE_BASETEXT = 2;
	/**
	 * Length limit and input mode properties; the mode value names map to the 2000-series
	 * constants below.
	 */
	private static final int EXTENSION_PARAM_TYPE_LENGTHFILTER = 1000;
	private static final int EXTENSION_PARAM_TYPE_MODE = 1001;
	/** 画像テキスト入力の場合の画像URL指定 */
	private static final int INPUTTEXT_PROPERTY_TYPE_IMAGE_URL = 1002;

	/** パスワード入力 */
	private static final int EXTENSION_PARAM_VALUE_PASSWORD = 2000;
	/** 文字入力画面のEditTextにInputType.TYPE_TEXT_FLAG_MULTI_LINE(複数行入力)を指定 */
	private static final int EXTENSION_PARAM_VALUE_MULTILINE = 2001;
	/** 文字入力画面のEditTextにInputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS(テキストのところに＠と英文字を表示)を指定 */
	private static final int EXTENSION_PARAM_VALUE_EMAIL = 2002; 
	/** 文字入力画面のEditTextにInputType.TYPE_CLASS_NUMBER(数値入力モードになる)を指定. */
	private static final int EXTENSION_PARAM_VALUE_NUMBER = 2003;
	/** 画像テキスト入力 */
	private static final int EXTENSION_PARAM_VALUE_IMAGE = 2004;
	
	//値受け渡し用
	private String mBasetext;
	private String mCaption;
	private String mPrompt;
	/**
	 * Maximum character count; 0 or less means no length filter is set.
	 */
	private int mExtInputLength;
	/**
	 * One of the 2000-series mode constants, or 0 for a plain single-line field.
	 */
	private int mExtMode;
	/** 画像テキスト用URL */
	private String mImageURL;
	
	Context mContext;
	private View mView;
	/** 表示中のダイアログ */
	AlertDialog mDlg = null;
	/** ダイアログのステータス */
	boolean mStatus;
	/** 処理の結果 */
	String mText;
	/* テキスト入力 */
	EditText edit;
	/**
	 * Non-null while doModal() waits; it also marks an input in progress.
	 */
	UtilArgument mArg = null;
	/** ダイアログの表示を行うハンドラ */
	private final Handler mHandler = new TextInputHandler(this);
	
	/**
	 * The view is kept to size the text field from its drawing area.
	 */
	public MyTextInput( Context context, View view ) {
		mContext = context;
		mView = view;
		init();
	}
	/**
	 * ダイアログをキャンセルする
	 * 
	 * @param なし
	 * @return 実行結果 0：成功
	 */
	final int cancelDialog() {
		// Clearing mDlg lets doModal() accept the next request; the waiter is then released with
		// false, meaning cancelled.
		if (mDlg != null) {
			mDlg.dismiss();
			mDlg = null;
		}
		if(mArg != null) {
			mArg.setResult(false);	//表示処理完了
		}
		return 0;
	}
	private void init() {
		mPrompt = "";
		mCaption = "";
		mBasetext = "";
		mText = "";
		mStatus = false;
		// A doModal() still waiting is released with false before mArg is dropped.
		if(mArg != null) {
			mArg.setResult(false);
		}
		mArg = null;
		mExtInputLength = 0;
		mExtMode = 0;
	}
	
	/**
	 * テキストボックスを表示する
	 * 
	 * @param なし
	 * @return 実行結果 0：成功
	 */
	final int showDialog() {

		Rect rct = new Rect();
		mView.getDrawingRect(rct);	//view描画エリア(rct)を取得
		// Field width is the view's drawing width minus 10, so a 480-pixel view gives a 470-pixel
		// field.
		int w = rct.width() - 10;	// view描画エリアの横幅-10
		
		//テキストボックス
		edit = new EditText(mContext);
		edit.setWidth(w);			//横幅を設定
		// Single-line is set first; the multiline mode below sets a new input type that includes
		// the multi-line flag.
		edit.setSingleLine();		//シングルライン
		edit.setText(mBasetext, TextView.BufferType.NORMAL);
		
		//入力文字数の制限
		if( mExtInputLength > 0) {
			// A limit of 20 cuts input at 20 characters, typed or pasted.
			InputFilter[] filterArray = new InputFilter[1];	//inputfilterの配列生成
			filterArray[0] = new InputFilter.LengthFilter(mExtInputLength);	//EDITTEXTのマックス長さを設定
			edit.setFilters(filterArray);
		}
		// Mode 0 or any unknown value keeps the field's default input type.
		switch( mExtMode ) {
			case EXTENSION_PARAM_VALUE_PASSWORD:
				edit.setInputType(InputType.TYPE_CLASS_TEXT |  InputType.TYPE_TEXT_VARIATION_PASSWORD);
				break;
			case EXTENSION_PARAM_VALUE_MULTILINE: //複数行入力
				edit.setInputType(InputType.TYPE_CLASS_TEXT |  InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				break;
			case EXTENSION_PARAM_VALUE_EMAIL: //メールアドレスモード
				edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				break;
			case EXTENSION_PARAM_VALUE_NUMBER:
				edit.setInputType(InputType.TYPE_CLASS_NUMBER);
				break;
			case EXTENSION_PARAM_VALUE_IMAGE: //テキスト画像入力
				// Image mode uses the same input type as email mode and differs only by the
				// picture added above the field.
				edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				break;
		}
	
		//テキストフィールドにキーイベント追加
		edit.setOnKeyListener(new TextInputKeyListener(this));
		
		mDlg = new TextInputDialog(this, mContext);

        // An empty caption or prompt is not set, so the dialog shows no title or message area for
        // it.
        if (mCaption.length() != 0) {
        	mDlg.setTitle(mCaption);
        }
        if (mPrompt.length() != 0) {
        	mDlg.setMessage(mPrompt);
        }		

        	LinearLayout layout = new LinearLayout(mContext);
	        layout.setOrientation(LinearLayout.VERTICAL);
	        
		//extension_modeが画像テキスト入力の場合
	        if( mExtMode == EXTENSION_PARAM_VALUE_IMAGE) {
		  ImageView imageView = new ImageView(mContext);
		  try {
		  // A failed decode is ignored; the image view is still added, 100 pixels high, with no
		  // picture.
		  imageView.setImageBitmap(BitmapFactory.decodeFile(mImageURL)); //画像ファイル読み込み用
		  } catch (Exception e) {}
	  	  imageView.setScaleType(ImageView.ScaleType.FIT_CENTER); //画像サイズをFIT
		  layout.addView(imageView,
			    LinearLayout.LayoutParams.FILL_PARENT, 100);//横幅いっぱい、高さ100
	        }
	        layout.addView(edit);
	        // The field goes last in a vertical layout, under the image when there is one.
	        mDlg.setView(layout);
        
		//okボタンを表示する
		mDlg.setButton(mContext.getString(R.string.TextInput_OKButton), new TextInputOkListener(this));
		// Cancel goes through TextInputCancelListener, which handles cancellation.
		mDlg.setButton2(mContext.getString(R.string.TextInput_OKCancel), new TextInputCancelListener(this));
        
		mDlg.show();
		return 0;
	}
	
	/**
	 * 定型句ポップアップのインスタンスの解放を行う
	 * 
	 * @param なし
	 * @return 実行結果 0：成功
	 */
	public int destroy() {
		init();
		return 0;
	}
	
	/**
	 * ダイアログの表示
	 * 
	 * @param なし
	 * @return 実行結果 0：成功
	 */
	public int doModal() {
		//表示処理未完了、またはすでに表示されていた場合は、行わない。
		if (mDlg != null) {
			// -8 while a dialog is still open, so a new request never replaces a visible dialog.
			return -8;
		}
		//処理の完了を待つ
		if(mArg != null) {
			return -8;
		}
		mArg = new UtilArgument();
		//前回の入力結果を残さない
		mStatus = false;
		// The show request is posted to the handler so the dialog is built on the handler's thread
		// while this thread waits.
		Message msg = mHandler.obtainMessage(MyTextInput.TEXTINPUT_PARAM_SHOW, 0, 0);
		mHandler.sendMessage(msg);
		boolean result = mArg.await();
		mArg = null;
		// 0 when the input was confirmed, 1 when it was cancelled, reset or paused.
		return result ? 0 : 1;
	}
	
	/**
	 * 処理の結果を取得する
	 * 
	 * @param なし
	 * @return 処理の結果
	 */
	public String getText() {
		// null unless confirmed, so a cancelled input never returns stale text.
		return mStatus == false ? null : mText;
	}
	/**
	 * ポーズ
	 */
	public void pause() {
		cancelDialog();
	}
	/**
	 * ダイアログパラメータの設定
	 * 以下の処理を行う
	 * 1.ダイアログの表示する設定を行う
	 * 
	 * @param type パラメータタイプ
	 * @param value 設定する値
	 * @return 実行結果 0：成功
	 */
	public int setPropertycv(int type, String value) {
		switch (type) {
		case PARAM_TYPE_PROMPT:
			try {
				// A null value throws here and is ignored, leaving the earlier value in place.
				mPrompt = value.replace("&#44;", ",");
			}
			catch (Exception e) {
			}
			break;
		case PARAM_TYPE_CAPTION:
			try {
				mCaption = value.replace("&#44;", ",");
			}
			catch (Exception e) {
			}
			break;
		case PARAM_TYPE_BASETEXT:
			try {
				mBasetext = value.replace("&#44;", ",");
			}
			catch (Exception e) {
			}
			break;
		//extension_文字数
		case EXTENSION_PARAM_TYPE_LENGTHFILTER:
			try {

				// Text that is not a number, such as "abc", is ignored and the earlier limit
				// stays; "-5" is stored but, being 0 or less, sets no filter.
				mExtInputLength =  Integer.parseInt(value);
			}
			catch (Exception e) {
			}
			break;
		case EXTENSION_PARAM_TYPE_MODE:
			try {
				// An unknown mode name leaves mExtMode unchanged.
				if(value.equalsIgnoreCase("password")) {
					//パスワードモード
					mExtMode =  EXTENSION_PARAM_VALUE_PASSWORD;
				}
				else if(value.equalsIgnoreCase("multi")) {
					//複数行入力
					mExtMode =  EXTENSION_PARAM_VALUE_MULTILINE;
				}
				else if(value.equalsIgnoreCase("email")) {
					//メールアドレスモード
					mExtMode =  EXTENSION_PARAM_VALUE_EMAIL;
				}
				else if(value.equalsIgnoreCase("number")) {
					//数値入力
					mExtMode =  EXTENSION_PARAM_VALUE_NUMBER;
				}
				else if(value.equalsIgnoreCase("image")) {
					//画像入力
					mExtMode =  EXTENSION_PARAM_VALUE_IMAGE;
				}
			}
			catch (Exception e) {
			}
			break;
		case INPUTTEXT_PROPERTY_TYPE_IMAGE_URL:
			try {
				//画像ファイルのパス
				mImageURL = value;
			}
			catch (Exception e) {
			}
			break;
		}
		return 0;
	}
}
