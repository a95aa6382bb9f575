/*
 * Collects a new user's personal details on one screen, checks them, and posts them to a register
 * action along with the stored phone, password and region. Taps on the profession, income, size
 * and birthday fields open pickers, and each picker writes its choice back into the matching
 * TextView. The save button reads every field and stops at the first empty or wrong one with a
 * toast. Otherwise it reformats the birthday and calls commitData. AsyncPostData hands the
 * server's reply to handler, which parses it with Gson and, when result is "0", stores the
 * returned user data in AppPreference and closes the screen.
 */
package com.cysazo.stly.ui.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.SpinnerAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_RegisterData;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.CommonUntilities;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.dialog.DateTimePickDialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own click listener for every tappable field and for the save button, and
 * onClick dispatches on the view id.
 */
public class PersonalInfoRegister extends ActivityBasic implements
		OnClickListener {
	private EditText edtName, edtNo, edtAge, edtAddress, edtHeight, edtWeight,
			edtWaistline;
	private Button save;
	private TextView txtPro, txtHeight, txtWeight, spnYear, spnIncome,
			txtShoeSize;
	private RadioGroup rgpSex;
	/**
	 * These are filled from the form at the start of each save and read by commitData, so they
	 * hold stale text until a save is tapped.
	 */
	private String idNo, name, height, address, birthday, profession, weight,
			waistline, shoeSize, age, heightSize, weightSize, income;
	private String[] incomes;
	private String idNoString, year, month, day;
	private String sex = "男";
	/**
	 * The 1-based index of the chosen income band, sent as Income; it starts at "1" to match the
	 * first band that initIncome shows.
	 */
	private String incomeId = "1";
	/**
	 * The profession drop-down is built on first use and reused for every later tap.
	 */
	private PopupWindow proWindow;
	/**
	 * The income drop-down is built and reused the same way as proWindow.
	 */
	private PopupWindow proPopupWindow;
	/**
	 * Passed to DateTimePickDialogUtil as its initial date text; nothing in this class changes it
	 * from empty.
	 */
	private String initEndDateTime = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info_edit);
		// initView must run before initIncome, because initIncome writes into spnIncome, which
		// initView looks up.
		initView();
		initIncome();
		initShoeSize();
	}

	/**
	 * Receives the raw reply string from AsyncPostData as msg.obj; a null or empty reply is only
	 * logged, and no toast is shown.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug(data);
			if (!TextUtils.isEmpty(data)) {
				Bean_RegisterData registerData = new Bean_RegisterData();
				registerData = getBeanData(data);
				// Only result "0" counts as success; any other value just shows the server's msg.
				if (TextUtils.equals(registerData.result, "0")) {
					// finish only schedules the close, so the preference writes below still run
					// with instance as their context.
					instance.finish();
					AppPreference.setUserToken(instance, registerData.Token);
					AppPreference.setUserName(instance, registerData.name);
					AppPreference.setUserNo(instance, registerData.userCode);
					AppPreference.setUserLev(instance, registerData.degree);
					AppPreference.setIsLogin(instance, true);
					AppPreference.setIsComplete(instance, true);
				}
				// Shown for both success and failure.
				Tools.toastMsg(instance, registerData.msg);
			}

		}
	};

	/**
	 * Returns whatever Gson builds from the JSON text, so its fields are null where the reply
	 * lacks them.
	 */
	protected Bean_RegisterData getBeanData(String data) {
		Bean_RegisterData registerData = new Bean_RegisterData();
		Gson gson = new Gson();
		registerData = gson.fromJson(data, Bean_RegisterData.class);
		return registerData;
	}

	private void initIncome() {
		// Each band's list position plus one becomes incomeId in createIncome, so reordering this
		// array changes the codes sent.
		incomes = new String[] { "2k-4k", "4k-6k", "6k-8k", "8k-10k", "10k以上" };
		spnIncome.setText(incomes[0]);
	}

	private void initShoeSize() {
	}

	@SuppressLint("SimpleDateFormat")
	private void initView() {
		// Today's date in the same 年/月/日 pattern that the ID watcher writes, so the save branch
		// can convert either value by plain replacement.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		String dateTime = sdf.format(Calendar.getInstance().getTime());
		initTitleView("个人信息");
		setTitleBackBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		edtName = (EditText) findViewById(R.id.edt_name);
		edtNo = (EditText) findViewById(R.id.edt_identify);
		edtNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the whole field after every edit; at any length other than 18 the birthday
				// text is left as it was.
				idNoString = edtNo.getText().toString();
				// an 18-digit ID number carries the birth date (yyyyMMdd) at positions 6-14
				if (idNoString.length() == 18) {
					String year = idNoString.substring(6, 10);
					String month = idNoString.substring(10, 12);
					String day = idNoString.substring(12, 14);
					// Uses the 年月日 form that the save branch later turns into dashes.
					spnYear.setText(year + "年" + month + "月" + day + "日");
				}

			}
		});
		edtAge = (EditText) findViewById(R.id.edt_age);
		txtPro = (TextView) findViewById(R.id.txt_pro);
		// Each picker field starts at the first entry of its CommonUntilities array, so it is
		// filled even if the user never opens the picker.
		txtPro.setText(CommonUntilities.PROS[0]);
		txtPro.setOnClickListener(this);
		edtAddress = (EditText) findViewById(R.id.edt_address);
		edtHeight = (EditText) findViewById(R.id.edt_height);
		edtWeight = (EditText) findViewById(R.id.edt_weight);
		edtWaistline = (EditText) findViewById(R.id.edt_waistline);
		txtHeight = (TextView) findViewById(R.id.txt_height);
		txtHeight.setText(CommonUntilities.HEIGHT[0]);
		txtHeight.setOnClickListener(this);
		txtShoeSize = (TextView) findViewById(R.id.txt_shoe_size);
		txtShoeSize.setText(CommonUntilities.SHOES[0]);
		txtShoeSize.setOnClickListener(this);
		txtWeight = (TextView) findViewById(R.id.txt_weight);
		txtWeight.setText(CommonUntilities.WEIGHT[0]);
		txtWeight.setOnClickListener(this);
		spnYear = (TextView) findViewById(R.id.txt_year);
		// Birthday shows today's date until the ID watcher or the date dialog replaces it.
		spnYear.setText(dateTime);
		spnYear.setOnClickListener(this);
		spnIncome = (TextView) findViewById(R.id.txt_income);
		spnIncome.setOnClickListener(this);
		rgpSex = (RadioGroup) findViewById(R.id.rdg_sex);
		rgpSex.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// sex holds the checked button's label, as PersonalInfoEdit sends it; before any
				// change it is "男".
				RadioButton rb = (RadioButton) findViewById(group
						.getCheckedRadioButtonId());
				sex = rb.getText().toString();
			}
		});
		save = (Button) findViewById(R.id.btn_save);
		save.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_pro:
			createPro();
			// Hides the keyboard so it does not sit over the profession drop-down.
			closeInput(v);
			break;
		case R.id.txt_height:
			// txtHeight and txtWeight hold clothing sizes, not body measures: their texts are sent
			// as jacketsize and pantssize.
			sizeDialog("上衣尺码", CommonUntilities.HEIGHT, txtHeight);
			break;
		case R.id.txt_weight:
			sizeDialog("裤子尺码", CommonUntilities.WEIGHT, txtWeight);
			break;
		case R.id.txt_year:
			setDate();
			break;
		case R.id.txt_income:
			createIncome();
			break;
		case R.id.txt_shoe_size:
			sizeDialog("鞋子尺码", CommonUntilities.SHOES, txtShoeSize);
			break;
		case R.id.btn_save:
			name = edtName.getText().toString();
			idNo = edtNo.getText().toString();
			age = edtAge.getText().toString();
			height = edtHeight.getText().toString();
			address = edtAddress.getText().toString();
			weight = edtWeight.getText().toString();
			waistline = edtWaistline.getText().toString();
			heightSize = txtHeight.getText().toString();
			shoeSize = txtShoeSize.getText().toString();
			weightSize = txtWeight.getText().toString();
			profession = txtPro.getText().toString();
			birthday = spnYear.getText().toString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The combined test chooses between reporting an error and submitting. Inside, the
			// checks run in a fixed order and return at the first failure, so with an empty name
			// and a 17-character ID only the name message appears.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNo)
					|| TextUtils.isEmpty(age) || TextUtils.isEmpty(height)
					|| TextUtils.isEmpty(address) || TextUtils.isEmpty(shoeSize)
					|| TextUtils.isEmpty(weight) || TextUtils.isEmpty(waistline)
					|| TextUtils.isEmpty(profession)
					|| TextUtils.isEmpty(birthday) || idNo.length() != 18) {
				if (TextUtils.isEmpty(name)) {
					Tools.toastMsg(instance, "姓名不能为空");
					return;
				}
				if (TextUtils.isEmpty(idNo)) {
					Tools.toastMsg(instance, "身份证号不能为空");
					return;
				}
				// Only the length is checked, so any 18 characters pass.
				if (idNo.length() != 18) {
					Tools.toastMsg(instance, "身份证号错误");
					return;
				}
				if (TextUtils.isEmpty(age)) {
					Tools.toastMsg(instance, "年龄不能为空");
					return;
				}
				if (TextUtils.isEmpty(profession)) {
					Tools.toastMsg(instance, "职业不能为空");
					return;
				}
				if (TextUtils.isEmpty(address)) {
					Tools.toastMsg(instance, "住址不能为空");
					return;
				}
				if (TextUtils.isEmpty(height)) {
					Tools.toastMsg(instance, "身高不能为空");
					return;
				}
				if (TextUtils.isEmpty(weight)) {
					Tools.toastMsg(instance, "体重不能为空");
					return;
				}
				if (TextUtils.isEmpty(waistline)) {
					Tools.toastMsg(instance, "腰围不能为空");
					return;
				}
				if (TextUtils.isEmpty(shoeSize)) {
					Tools.toastMsg(instance, "鞋码不能为空");
					return;
				}
			} else {
				// Turns the displayed YYYY年MM月DD日 into YYYY-MM-DD before sending.
				birthday = birthday.replace("年", "-").replace("月", "-")
						.replace("日", "");
				commitData();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Shared between the picker listener in sizeDialog and that dialog's OK button.
	 */
	private String selectString = "";

	@SuppressLint("NewApi")
	private void sizeDialog(String title, final String[] datas,
			final TextView view) {
		// Reset on every open so that confirming without scrolling picks the first entry rather
		// than a value left from an earlier dialog.
		selectString = datas[0];
		NumberPicker mPicker = new NumberPicker(instance);
		mPicker.setMinValue(0);
		// Picker values 0 to length-1 are used directly as indexes into datas, which is how
		// onValueChange finds the label.
		mPicker.setMaxValue(datas.length - 1);
		mPicker.setDisplayedValues(datas);
		// Blocking descendant focus keeps the picker's inner text field from taking focus and
		// raising the keyboard.
		mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mPicker.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				selectString = datas[newVal];
			}
		});
		AlertDialog mAlertDialog = new AlertDialog.Builder(instance)
				.setTitle(title)
				.setView(mPicker)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the OK button copies the choice, so dismissing the dialog
								// leaves the field unchanged.
								view.setText(selectString);
							}
						}).create();
		mAlertDialog.show();
	}

	private void closeInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only while the input method reports itself active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	private void createPro() {
		// The list and its click handler are set up only once; later calls just show the same
		// window again.
		if (proWindow == null) {
			View view = LayoutInflater.from(instance).inflate(
					R.layout.listview, null);
			ListView listView = (ListView) view.findViewById(R.id.listview);
			// The window is 100 dp wide, and it is focusable so it takes touches while shown.
			proWindow = new PopupWindow(view, Tools.dip2px(instance, 100),
					LayoutParams.WRAP_CONTENT, true);
			listView.setAdapter(new SpinnerAdapter(instance, CommonUntilities.PROS));
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					txtPro.setText(CommonUntilities.PROS[position]);
					proWindow.dismiss();
				}
			});
		}
		// A non-null background, even a transparent one, together with setOutsideTouchable lets a
		// touch outside close the popup on older Android releases.
		proWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		proWindow.setOutsideTouchable(true);
		proWindow.showAsDropDown(txtPro, 0, 0);
	}

	private void createIncome() {
		if (proPopupWindow == null) {
			View view = LayoutInflater.from(instance).inflate(
					R.layout.listview, null);
			ListView listView = (ListView) view.findViewById(R.id.listview);
			proPopupWindow = new PopupWindow(view, Tools.dip2px(instance, 100),
					LayoutParams.WRAP_CONTENT, true);
			listView.setAdapter(new SpinnerAdapter(instance, incomes));
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 gives "1", so the codes run from 1 to 5 over the five bands.
					incomeId = position + 1 + "";
					spnIncome.setText(incomes[position]);
					proPopupWindow.dismiss();
				}
			});
		}
		proPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		proPopupWindow.setOutsideTouchable(true);
		proPopupWindow.showAsDropDown(spnIncome, 0, 0);
	}
	

	private void setDate() {
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
				instance, initEndDateTime);
		// The dialog writes the picked date into spnYear itself, in whatever format
		// DateTimePickDialogUtil uses.
		dateTimePicKDialog.dateTimePicKDialog(spnYear);
	}

	private void commitData() {
		Tools.debug(birthday);
		Tools.debug(incomeId);
		List<NameValuePair> paraPairs = new ArrayList<NameValuePair>();
		// Phone, password and region come from values stored earlier in AppPreference, not from
		// this form.
		paraPairs.add(new BasicNameValuePair("Phone", AppPreference
				.getUserPhone(instance)));
		paraPairs.add(new BasicNameValuePair("Password", AppPreference
				.getUserPwd(instance)));
		paraPairs.add(new BasicNameValuePair("RegionId", AppPreference
				.getUserRegionId(instance)));
		paraPairs.add(new BasicNameValuePair("RealName", name));
		// sex holds the radio label text, so the value sent is the label itself.
		paraPairs.add(new BasicNameValuePair("Sex", sex));
		paraPairs.add(new BasicNameValuePair("IdCard", idNo));
		paraPairs.add(new BasicNameValuePair("Birthday", birthday));
		paraPairs.add(new BasicNameValuePair("Age", age));
		paraPairs.add(new BasicNameValuePair("Income", incomeId));
		paraPairs.add(new BasicNameValuePair("Address", address));
		paraPairs.add(new BasicNameValuePair("Height", height));
		paraPairs.add(new BasicNameValuePair("Weight", weight));
		paraPairs.add(new BasicNameValuePair("Waist", waistline));
		paraPairs.add(new BasicNameValuePair("Shoes", shoeSize));
		paraPairs.add(new BasicNameValuePair("Position", profession));
		paraPairs.add(new BasicNameValuePair("jacketsize", heightSize));
		paraPairs.add(new BasicNameValuePair("pantssize", weightSize));
		// The sign value is computed by Tools.get32MD5Str from this activity.
		paraPairs.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		// The reply is posted back to handler above, which parses it and reacts to the result.
		AsyncPostData commitData = new AsyncPostData(instance, paraPairs,
				handler, true);
		// The base address and the action name are passed as two separate strings for
		// AsyncPostData to use.
		commitData.execute("https://api.shop.example/api/account?action=", "register");
	}

}
