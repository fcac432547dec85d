/*
 * Shows a full-screen translucent dialog whose only input box sits at the bottom of the screen,
 * and returns the typed text through getText. onCreate builds the layout with default input
 * settings, and show() then applies the Parameter given to setParameter, so setParameter must be
 * called before show(). Tapping outside the box, the IME Done action and the Back key all dismiss
 * the dialog. Each of these paths reaches onStop, which is the single place that notifies the
 * OnEditEndListener.
 */
package jp.co.obnonix.Might;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

// モーダル表示するエディットテキストダイアログ
// 単行・複数行両方に対応
public class EditTextDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {

	// 親レイアウト
	RelativeLayout      layout;
	// エディットテキスト
	EditText            editText;

	// パラメータ
	public static class Parameter {
		/**
		 * Passed straight to a LengthFilter that replaces every other filter on the box; the
		 * default 0 allows no input at all.
		 */
		public int			maxLength;									// 最大入力サイズ
		public int			maxNumberOfLines;							// 複数行の場合の行数
		/**
		 * Applied as pixels scaled by 0.8, so the default 12 gives a 9.6 px text size.
		 */
		public int			fontHeight = 12;							// フォントの大きさ[pt]
		public String		text;										// 初期値

		/**
		 * Bits combined into flag, for example MULTI_LINE | NUMPAD gives 0x9.
		 */
		public static final int MULTI_LINE	= 0x00000001;
		public static final int KEYBOARD_UP = 0x00000002;
		public static final int ALLOW_CR	= 0x00000004;
		public static final int NUMPAD		= 0x00000008;
		public static final int PASSWORD	= 0x00000010;
		public int			flag;										// 基本ステータスフラグ
	};
	Parameter           parameter;

	// イベントリスナ（編集終了）
	public interface OnEditEndListener {
		public void onEditEnd();
	}
	/**
	 * Called from onStop, so it fires whichever way the dialog was closed.
	 */
	OnEditEndListener onEditEndListener;

	// コンストラクタ
	public EditTextDialog(Context context) {
		// The full-screen translucent theme lets the RelativeLayout cover the whole screen, so
		// every tap outside the box reaches onClick.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	/**
	 * super.show() runs onCreate on the first show, and editText only exists after that, so
	 * applyParameter and requestFocus must come after it.
	 */
	@Override
	public void show() {
		// モーダル表示
		super.show();
		// パラメータ適用
		applyParameter();
		// フォーカス
		editText.requestFocus();
	}

	/**
	 * Returns "" before the first show(), because editText is only created in onCreate.
	 */
	public String getText() {
		if (editText != null) {
			return editText.getText().toString();
		}
		return "";
	}

	// パラメータ設定
	public void setParameter(Parameter p) {
		parameter = p;
	}

	// イベントリスナ設定
	public void setOnEditEndListener(OnEditEndListener l) {
		onEditEndListener = l;
	}

	// テキストボックス以外のエリアクリックでダイアログを閉じる
	@Override
	public void onClick(View v) {
		// キャンセルと同じ
		super.dismiss();
	}

	/**
	 * Only dismisses; the listener is told later, in onStop.
	 */
	public void onEditEnd() {
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// IMEを上にもち上げ
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
										WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// モーダル表示レイアウトを構築
		Context context = getContext();
		// This layout fills the screen and takes every tap that misses the box, closing the dialog
		// through onClick.
		layout = new RelativeLayout(context);
		layout.setOnClickListener(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		// テキストエリア生成
		editText = new EditText(context.getApplicationContext());
		layout.addView(editText);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Combined with SOFT_INPUT_ADJUST_RESIZE, this keeps the box just above the keyboard as
		// the window shrinks.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);			// 画面下端に配置
		editText.setLayoutParams(params);
		// Placeholder text that applyParameter replaces with parameter.text whenever a Parameter
		// is set.
		editText.setText("this is EditText.");
		editText.setBackgroundColor(Color.WHITE);
		editText.setTextColor(Color.BLACK);
		// スクロール属性
		editText.setHorizontallyScrolling(false);			// 自動折り返し許可
		// 仮想キーボードが上がったとき、キーの配置を変更
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		// These are defaults only; applyParameter overwrites the input type and IME options.
		editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		editText.setOnEditorActionListener(this);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done in either mode dismisses the dialog, and onStop then notifies the listener.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			onEditEnd();
			return true;
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 編集終了のイベントを通知
		if (onEditEndListener != null) {
			onEditEndListener.onEditEnd();
		}
	}

	// パラメータ適用
	protected void applyParameter() {
		// With no Parameter, the onCreate defaults stay, including the placeholder text.
		if (parameter == null) {
			return;
		}
		// フォントサイズ設定（どうやら80%にするといい感じ）
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, parameter.fontHeight * 0.8f);
		// 入力最大文字数設定
		InputFilter.LengthFilter filter = new InputFilter.LengthFilter(parameter.maxLength);
		editText.setFilters( new InputFilter[]{filter} );

		// マルチライン有り
		if ((parameter.flag & Parameter.MULTI_LINE) != 0) {
			// マルチライン
			int it = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			// In multi-line mode the number class bits are ORed onto the text class rather than
			// replacing it.
			if ((parameter.flag & Parameter.NUMPAD) != 0) {
				// 数字キーボード
				it |= InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_NORMAL;
			}
			// Sets only the content-type integer, leaving the multi-line and max-lines settings to
			// the calls that follow.
			editText.setRawInputType(it);
			editText.setSingleLine(false);
			// 表示行数
			editText.setMaxLines(parameter.maxNumberOfLines);
			// Enterキーは入力モードにするようにする
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		// マルチライン無し
		else {
			// シングルライン
			int it = InputType.TYPE_CLASS_TEXT;
			// NUMPAD is checked first, so with both NUMPAD and PASSWORD set the phone keypad is
			// used and the text is not masked.
			if ((parameter.flag & Parameter.NUMPAD) != 0) {
				// 数字キーボード
				it = InputType.TYPE_CLASS_PHONE;
			} else if ((parameter.flag & Parameter.PASSWORD) != 0) {
				// パスワード
				it = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}
			editText.setRawInputType(it);
			editText.setSingleLine(true);
			editText.setMaxLines(1);
			// setSingleLine shows the text plainly again, so a password is masked after it
			if (it == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
				editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			// フルスクリーン入力にしない
			editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		}

		// エディットボックスに表示する初期文字列を設定
		String rep = parameter.text.replace("\n", System.getProperty("line.separator"));
		// Each "\n" in the initial text is replaced with the system line separator.
		editText.setText(rep);
		// Selecting the whole initial value means the first keystroke replaces it.
		editText.selectAll();
	}

	// 戻るキーを受け取るようにしたエディットテキスト
	protected class EditText extends android.widget.EditText {
		public EditText(Context context) {
			super(context);
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			// The Back key is seen here before the IME consumes it; dismissing on ACTION_UP closes
			// the dialog even while the keyboard is open, and super still handles the key
			// normally.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {
				dismiss();
			}
			return super.onKeyPreIme(keyCode, event);
		}
	}
};
