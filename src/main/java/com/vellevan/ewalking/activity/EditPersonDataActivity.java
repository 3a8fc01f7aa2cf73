/*
 * Edits the signed-in user's profile held in Constants.userInfo. onCreate runs initData (avatar
 * options and the province list read from an XML asset), then initView, initListener and showData,
 * which fills the form from the stored user. While the user edits, the height and weight watchers
 * recompute step length and BMI, and the camera or gallery result is cropped into a temp file. On
 * save, checkChangeData validates the fields and builds a request, and modifyPersonData sends it,
 * writes the returned user to the "user_info" file, and finishes with RESULT_OK.
 */
package com.vellevan.ewalking.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellevan.ewalking.App;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.FileToUpload;
import com.vellevan.ewalking.model.UserInfo;
import com.vellevan.ewalking.model.net.LoginResponse;
import com.vellevan.ewalking.model.net.ModifyProfileRequest;
import com.vellevan.ewalking.model.net.ModifyUserData;
import com.vellevan.ewalking.pw.LocationChoosePW;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import totem.util.ActivityUtil;
import totem.util.Engine;
import totem.util.FileUtil;
import totem.util.KeyboardUtil;
import totem.util.LogUtil;
import totem.util.StringUtil;

/**
 * 修改个人资料
 * 
 */
public class EditPersonDataActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Avatar view; a click opens the camera/album chooser, and a successful crop puts the new
	 * bitmap here before upload.
	 */
	private ImageView userIcon;

	/**
	 * Marker image for choosing the real name as the shown name (defaultIsrname == 1).
	 */
	private ImageView nameIconSelect;

	/**
	 * Marker image for choosing the nickname as the shown name (defaultIsrname == 0).
	 */
	private ImageView nickNameIconSelect;

	/**
	 * Holds only a hint with the current name, so leaving it empty means "keep the stored name" on
	 * save.
	 */
	private EditText name;

	private EditText nickName;

	private ImageView manIcon;

	private ImageView femaleIcon;

	private TextView manText;

	private TextView femaleText;

	/**
	 * Shows the birthday as "yyyy年MM月dd日"; checkChangeData parses this exact text back, so both
	 * formats must stay in step.
	 */
	private TextView birthdayText;

	private TextView ageText;

	private TextView locationText;

	private EditText editHeight;

	private EditText editWeight;

	/**
	 * Filled only by calculateStep; the save step parses its text as the step size.
	 */
	private TextView editStepLength;

	/**
	 * Slogan field; unlike the others it gets real text, not a hint.
	 */
	private EditText editSloage;

	private TextView bmi;
	
	/**
	 * The three request codes route onActivityResult: camera, then album, then the crop step that
	 * both of them lead to.
	 */
	private final int REQUEST_CODE_CAMERA = 0;
	
	private final int REQUEST_CODE_ALBUMES = 1;
	
	private final int REQUEST_CODE_CUT_IMAGE = 2;
	
	/**
	 * Set to true only when a crop returns RESULT_OK; it makes the save attach fileTempPhoto, and
	 * a successful save resets it.
	 */
	private boolean sendPicture;
	
	private DisplayImageOptions opts;

	/**
	 * Initialised when the instance is built, before onCreate; 0 marks female and 1 marks male, as
	 * onClick sets them, and it drives both the step factor and the request's sex.
	 */
	private int sexflag = Constants.userInfo.getSex();

	/**
	 * Replaced in initData by the parsed asset list; also handed to the location popup as its
	 * choices.
	 */
	private List<Province> provinces = new ArrayList<Province>();

	/**
	 * Stays null when no province name matches the stored location name; the request then sends a
	 * null location.
	 */
	private Province defaultProvince;

	// 用户名选择
	private int defaultIsrname = Constants.userInfo.getIsrname();

	/**
	 * Output path for the camera shot; the crop reads it as its input.
	 */
	private File fileTempCamera;

	/**
	 * Crop output and upload source, written by the crop activity through EXTRA_OUTPUT.
	 */
	private File fileTempPhoto;
	
	/**
	 * Used for BMI only: no grouping, at most one decimal, so 22.857 prints as "22.9".
	 */
	private NumberFormat numberFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the nv* title-bar calls follow super, so
		// keep this order.
		setContentView(R.layout.activity_user_edit);
		super.onCreate(savedInstanceState);
		nvSetTitle(Constants.userInfo.getName() + "的个人资料");
		nvShowRightButton(true);
		nvSetRightButtonText(R.string.btn_save);
		// Both temp files share the TT_TEMP directory; its parent dirs are created lazily before
		// the camera or crop writes.
		fileTempCamera = new File(new File(Constants.Directorys.TT_TEMP), "camera");
		fileTempPhoto = new File(new File(Constants.Directorys.TT_TEMP), "upload");
		numberFormat = NumberFormat.getInstance();
		numberFormat.setGroupingUsed(false);
		numberFormat.setMaximumFractionDigits(1);
		numberFormat.setMaximumIntegerDigits(2);
		// Order matters: showData needs the views from initView and defaultProvince from initData.
		initData();
		initView();
		initListener();
		showData();
	}

	private void initData() {
		// The stub, empty-URI and failure images are default_avatar_0 when the stored sex is 0,
		// and default_avatar_1 otherwise.
		opts = new DisplayImageOptions.Builder()
				.showStubImage(Constants.userInfo.getSex() == 0 ? R.drawable.default_avatar_0 : R.drawable.default_avatar_1)
				.showImageForEmptyUri(Constants.userInfo.getSex() == 0 ? R.drawable.default_avatar_0 : R.drawable.default_avatar_1)
				.showImageOnFail(Constants.userInfo.getSex() != 0 ? R.drawable.default_avatar_1 : R.drawable.default_avatar_0)
				.cacheInMemory().cacheOnDisc().build();
		provinces = getProvinceLocation();
		// The loop has no break, so if names repeat the last match wins; no match leaves
		// defaultProvince null.
		for (Province province : provinces) {
			if (province.getName().equals(Constants.userInfo.getLocation_name())) {
				defaultProvince = province;
			}
		}
	}
	
	/**
	 * Maps weight and height to a BMI string with a band label. Example: weight 70, height 175
	 * gives hs = 1.75 and 70 / 3.0625 = 22.857, which is under 24, so the result is "22.9(适合)".
	 */
	private String getBmi(int weight, int height) {
		// Divides height by 100 so that an input like 175 becomes 1.75 before squaring.
		float hs = (float) (height / 100.0);
		float bmi = weight / (hs * hs);
		// Bands are checked upward: <18.5, <24, <30, <35, then >=35. Height 0 with positive weight
		// gives Infinity and falls in the last band; weight and height both 0 give NaN, which
		// fails every test and returns null.
		return bmi < 18.5 ? numberFormat.format(bmi) + "(过轻)" : bmi < 24 ? numberFormat.format(bmi) + "(适合)" : bmi < 30 ? numberFormat.format(bmi)
				+ "(过重)" : bmi < 35 ? numberFormat.format(bmi) + "(肥胖)" : bmi >= 35 ? numberFormat.format(bmi) + "(非常肥胖)" : null;
	}

	private void initView() {
		userIcon = (ImageView) findViewById(R.id.person_icon);
		nameIconSelect = (ImageView) findViewById(R.id.name_icon_select);
		nickNameIconSelect = (ImageView) findViewById(R.id.nickname_icon_select);
		name = (EditText) findViewById(R.id.edit_name);
		nickName = (EditText) findViewById(R.id.edit_nick_name);
		manIcon = (ImageView) findViewById(R.id.man_icon);
		femaleIcon = (ImageView) findViewById(R.id.female_icon);
		manText = (TextView) findViewById(R.id.man_text);
		femaleText = (TextView) findViewById(R.id.female_text);
		birthdayText = (TextView) findViewById(R.id.birthday);
		ageText = (TextView) findViewById(R.id.age);
		locationText = (TextView) findViewById(R.id.location);
		editHeight = (EditText) findViewById(R.id.edit_height);
		editWeight = (EditText) findViewById(R.id.edit_weight);
		editStepLength = (TextView) findViewById(R.id.edit_step_length);
		editSloage = (EditText) findViewById(R.id.sloage);
		bmi = (TextView) findViewById(R.id.bmi);
	}

	private void initListener() {
		findViewById(R.id.man_layout).setOnClickListener(this);
		findViewById(R.id.female_layout).setOnClickListener(this);
		findViewById(R.id.birthday_select_layout).setOnClickListener(this);
		findViewById(R.id.location_select_layout).setOnClickListener(this);
		// The avatar uses its own listener, not the activity's onClick switch.
		userIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoSelection();
			}
		});
		nvGetRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The keyboard is hidden before validation so error toasts are not covered.
				KeyboardUtil.hideSoftInput(EditPersonDataActivity.this);
				checkChangeData();
			}
		});
		findViewById(R.id.name_icon_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the local flag and the markers change here; the choice reaches the server
				// only through the save request.
				defaultIsrname = 1;
				nameIconSelect.setImageResource(R.drawable.select_icon);
				nickNameIconSelect.setImageResource(R.drawable.no_select_icon);
			}
		});
		
		findViewById(R.id.nickname_icon_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultIsrname = 0;
				nickNameIconSelect.setImageResource(R.drawable.select_icon);
				nameIconSelect.setImageResource(R.drawable.no_select_icon);
			}
		});
		
		// Height changes both step length and BMI; weight, below, changes only BMI.
		editHeight.addTextChangedListener(heightWatcher);
		
		editWeight.addTextChangedListener(weightWatcher);
	}

	/**
	 * Validates the form and builds the profile request, returning early with a toast on the first
	 * field that breaks a limit. An empty name, nickname, height, weight or slogan field falls
	 * back to the stored value, because showData put the current values into hints, not text.
	 */
	private void checkChangeData() {
		Calendar currentCal = Calendar.getInstance();
		ModifyProfileRequest rq = new ModifyProfileRequest();
		currentCal.setTimeInMillis(System.currentTimeMillis());
		ModifyUserData request = new ModifyUserData();
		try {
			// Parses the displayed birthday text; a birthday later than now stops the save. If
			// parsing fails, the birthday is left unset and the save goes on.
			Date birthdayDate = new SimpleDateFormat("yyyy年MM月dd日").parse(birthdayText.getText().toString());
			if (currentCal.getTimeInMillis() < birthdayDate.getTime()) {
				showToast(R.string.limit_birthday);
				return;
			}
			request.setBirthday((new SimpleDateFormat("yyyy-MM-dd")).format(birthdayDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(name.getText().toString())) {
			request.setName(Constants.userInfo.getName());
		} else {
			int nameLength = name.getText().toString().length();
			// Names that contain Chinese characters must be 2 to 4 characters long; all other
			// names must be 3 to 16 characters.
			if (StringUtil.hasChineseCharacter(name.getText().toString())) {
				if (nameLength < 2 || nameLength > 4) {
					showToast(R.string.limit_name_chinese);
					return;
				}
			} else {
				if (nameLength < 3 || nameLength > 16) {
					showToast(R.string.limit_name_english);
					return;
				}
			}
			request.setName(name.getText().toString());
		}
		if (TextUtils.isEmpty(nickName.getText().toString())) {
			request.setNickname(Constants.userInfo.getNick_name());
		} else {
			// Nickname length comes from StringUtil.digitsLengthFromString, not String.length, and
			// must fall in 2..16.
			int nickNameLength = StringUtil.digitsLengthFromString(nickName.getText().toString());
			if (nickNameLength < 2 || nickNameLength > 16) {
				showToast(R.string.limit_nick_name);
				return;
			}
			request.setNickname(nickName.getText().toString());
		}
		if (TextUtils.isEmpty(editHeight.getText().toString())) {
			request.setHeight(Constants.userInfo.getHeight());
		} else {
			int height = Integer.parseInt(editHeight.getText().toString());
			// Accepts 10 to 300 inclusive; weight uses the same bounds below.
			if (height < 10 || height > 300) {
				showToast(R.string.limit_height);
				return;
			}
			request.setHeight(height);
		}
		if (TextUtils.isEmpty(editWeight.getText().toString())) {
			request.setWeight(Constants.userInfo.getWeight());
		} else {
			int weight = Integer.parseInt(editWeight.getText().toString());
			if (weight < 10 || weight > 300) {
				showToast(R.string.limit_weight);
				return;
			}
			request.setWeight(weight);
		}
		if (TextUtils.isEmpty(editSloage.getText().toString())) {
			request.setSlogan(Constants.userInfo.getSlogan());
		} else {
			request.setSlogan(editSloage.getText().toString());
		}
		request.setSex(sexflag);
		// Sends the chosen province's code, not its name.
		request.setLocation(defaultProvince == null ? null : defaultProvince.getCode());
		request.setIsrname(defaultIsrname);
		// Step size is read back from the computed label, so it follows the latest height and sex
		// choice.
		request.setStep_size(Integer.parseInt(editStepLength.getText().toString()));
		rq.setUser_id(Constants.uid);
		// The field data is packed into rq before the optional icon is attached; the user id comes
		// from Constants.uid.
		rq.initWithJsonData(request);
		if (sendPicture) {
			// Uploads the cropped file from the temp path as JPEG; the same file is overwritten by
			// each new crop.
			FileToUpload fileToUpload = new FileToUpload(fileTempPhoto.getAbsolutePath());
			fileToUpload.setContentType("image/jpeg");
			rq.setIcon(fileToUpload);
		}
		modifyPersonData(rq);
	}

	private void modifyPersonData(ModifyProfileRequest request) {
		// The loading dialog opens in onStart and closes in onFinish, so it also closes after a
		// failure.
		APIManager.modifyProfile(request, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				EditPersonDataActivity.this.showLoading(R.string.please_wait);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				EditPersonDataActivity.this.hideLoading();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// The body is parsed as LoginResponse; a non-success reply shows the server
				// message and keeps the screen open.
				LoginResponse response = JSON.parseObject(content, LoginResponse.class);
				if (response.isSuccess()) {
					UserInfo userInfo = response.getUserInfo();
					// Group name, group leader, company name and goal are copied from the current
					// in-memory user onto the returned one before it is saved.
					userInfo.setGroup_name(Constants.userInfo.getGroup_name());
					userInfo.setGroup_leader(Constants.userInfo.getGroup_leader());
					userInfo.setCompany_name(Constants.userInfo.getCompany_name());
					userInfo.setGoal(Constants.userInfo.getGoal());
					// The merged user is written to the "user_info" file as JSON before
					// Constants.initUserInfo is called.
					FileUtil.writeFile(EditPersonDataActivity.this, "user_info", JSON.toJSONString(userInfo));
					Constants.initUserInfo();
					App.getPreferenceManager().setVCode(userInfo.getVcode());
					ImageLoader.getInstance().displayImage(userInfo.getIcon(), userIcon, opts);
					showToast(R.string.success_edit);
					sendPicture = false;
					// RESULT_OK lets the caller know the profile changed.
					setResult(RESULT_OK);
					finish();
				} else {
					showToast(response.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Failure only runs the base handler; no toast is shown here.
				super.onFailure(error, content);
			}
		});
	}

	/**
	 * Only afterTextChanged does work, so the BMI is recomputed once per edit.
	 */
	private TextWatcher weightWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			calculateBMI();
		}
	};

	/**
	 * Recomputes step length first, then BMI, after each height edit.
	 */
	private TextWatcher heightWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			calculateStep();
			calculateBMI();
		}
	};

	/**
	 * Step length is height times 0.413 when sexflag is 0 and 0.415 otherwise, cut to an int.
	 * Example: height 175 with sexflag 1 gives 72.625, shown as 72. An empty field uses the stored
	 * height; non-numeric text returns and leaves the old value shown.
	 */
	private void calculateStep() {
		int height;
		int stepLength;
		float stepLengthFloat;
		String heightString = editHeight.getText().toString();
		if ("".equals(heightString)) {
			height = Constants.userInfo.getHeight();
		} else {
			try {
				height = Integer.parseInt(heightString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}
		}
		// Sex switches in onClick call this again, so the shown step follows the chosen sex.
		if (sexflag == 0) {
			stepLengthFloat = (float) (height * 0.413);
		} else {
			stepLengthFloat = (float) (height * 0.415);
		}
		stepLength = (int) stepLengthFloat;
		editStepLength.setText(stepLength + "");
	}

	/**
	 * Uses the same fallback as calculateStep: an empty field uses the stored height or weight,
	 * and text that does not parse leaves the previous BMI shown.
	 */
	private void calculateBMI() {
		String heightString = editHeight.getText().toString();
		int height;
		if ("".equals(heightString)) {
			height = Constants.userInfo.getHeight();
		} else {
			try {
				height = Integer.parseInt(heightString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}
		}
		String weightString = editWeight.getText().toString();
		int weight;
		if ("".equals(weightString)) {
			weight = Constants.userInfo.getWeight();
		} else {
			try {
				weight = Integer.parseInt(weightString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}
		}
		bmi.setText(getBmi(weight, height));
	}

	/**
	 * Shows the chosen province name, dropping one trailing "市", so "X市" displays as "X"; with no
	 * province it does nothing.
	 */
	private void showLocation() {
		if (defaultProvince == null) {
			return;
		}
		String locationName = defaultProvince.getName();
		if ("市".equals(locationName.substring(locationName.length() - 1, locationName.length()))) {
			locationText.setText(locationName.substring(0, locationName.length() - 1));
		} else {
			locationText.setText(locationName);
		}
	}

	/**
	 * Fills the form from the stored user, putting name, nickname, height and weight in as hints
	 * so that an untouched field counts as unchanged on save.
	 */
	private void showData() {
		UserInfo userInfo = Constants.userInfo;
		ImageLoader.getInstance().displayImage(userInfo.getIcon(), userIcon, opts);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		name.setHint(userInfo.getName());
		nickName.setHint(userInfo.getNick_name());
		// The markers reflect the stored preference: 1 selects the name, any other value the
		// nickname.
		if (defaultIsrname == 1) {
			nameIconSelect.setImageResource(R.drawable.select_icon);
			nickNameIconSelect.setImageResource(R.drawable.no_select_icon);
		} else {
			nameIconSelect.setImageResource(R.drawable.no_select_icon);
			nickNameIconSelect.setImageResource(R.drawable.select_icon);
		}
		try {
			// The stored birthday must be "yyyy-MM-dd". If it is not, the birthday and age labels
			// stay unset.
			Date birthday = sdf.parse(userInfo.getBirthday());
			birthdayText.setText((new SimpleDateFormat("yyyy年MM月dd日")).format(birthday));
			String birthdayYear = userInfo.getBirthday().substring(0, 4);
			String cYear = sdf.format(new Date()).substring(0, 4);
			// Age is the current year minus the birth year, so the month and day are ignored.
			int age = Integer.parseInt(cYear) - Integer.parseInt(birthdayYear);
			ageText.setText(getString(R.string.age_text, age));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		showLocation();
		// The two drawables are swapped between the views, and the text colours swapped, to mark
		// the stored sex; onClick applies the same pattern.
		if (userInfo.getSex() == 1) {
			manIcon.setImageResource(R.drawable.man_icon);
			femaleIcon.setImageResource(R.drawable.female);
			manText.setTextColor(getResources().getColor(R.color.user_text_color));
			femaleText.setTextColor(getResources().getColor(R.color.user_prompt_color));
		} else {
			manIcon.setImageResource(R.drawable.female);
			femaleIcon.setImageResource(R.drawable.man_icon);
			manText.setTextColor(getResources().getColor(R.color.user_prompt_color));
			femaleText.setTextColor(getResources().getColor(R.color.user_text_color));
		}
		// The first BMI uses the stored values directly; later edits go through calculateBMI.
		bmi.setText(getBmi(userInfo.getWeight(), userInfo.getHeight()));
		editHeight.setHint(userInfo.getHeight() + "");
		editWeight.setHint(userInfo.getWeight() + "");
		// Computes the step-length label from the stored height, since the height field only has a
		// hint.
		calculateStep();
		editSloage.setText(userInfo.getSlogan());
	}

	/**
	 * Offers two choices: item 0 opens the camera and item 1 opens the image picker. Both results
	 * arrive in onActivityResult, which sends them on to the crop step.
	 */
	private void showPhotoSelection() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.please_select);
		builder.setItems(new String[] { getString(R.string.take_a_photograph), getString(R.string.choose_from_albums) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// The camera needs external storage, because the shot is written to
							// fileTempCamera in the temp directory.
							if (Engine.hasSDCard()) {
								if (!fileTempCamera.getParentFile().exists()) {
									fileTempCamera.getParentFile().mkdirs();
								}
								ActivityUtil.openCamera(EditPersonDataActivity.this, fileTempCamera.getAbsolutePath(), REQUEST_CODE_CAMERA);
							} else {
								showToast(R.string.scard_can_not_use);
							}
							break;
						case 1:
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent, REQUEST_CODE_ALBUMES);
							break;
						}
					}
				});
		Dialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Opens a date picker set to the stored birthday; confirming updates the birthday and age
	 * labels, and cancelling changes nothing. A stored birthday that is not "yyyy-MM-dd" throws
	 * before any dialog is shown, and the caller catches it.
	 */
	private void showDialogDateChoose() throws ParseException {
		final Calendar cal = Calendar.getInstance();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.please_choose_time);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_date_choose, null);
		DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		String birthdayString = Constants.userInfo.getBirthday();
		Date birthdayDate = new SimpleDateFormat("yyyy-MM-dd").parse(birthdayString);
		cal.setTime(birthdayDate);
		// Calendar and DatePicker both count months from 0, so values pass through unchanged.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// cal tracks each picker change; the confirm button reads it, so no date is taken
				// from the picker directly.
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		});
		builder.setView(view);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				birthdayText.setText((new SimpleDateFormat("yyyy年MM月dd日")).format(cal.getTime()));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String cYear = sdf.format(new Date()).substring(0, 4);
				// Age is again a difference of years only, ignoring month and day.
				int age = Integer.parseInt(cYear) - cal.get(Calendar.YEAR);
				ageText.setText(getString(R.string.age_text, age));
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * One province entry parsed from the XML asset; the location popup hands one back on
	 * selection, and its code is what the save sends.
	 */
	public static class Province implements Serializable {
		private String id;
		private String code;
		private String name;
		
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * City entry with the same id, code and name fields, plus the code of its province.
	 */
	public static class City implements Serializable {
		private String id;
		private String code;
		private String name;
		private String provincecode;
		
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getProvincecode() {
			return provincecode;
		}

		public void setProvincecode(String provincecode) {
			this.provincecode = provincecode;
		}
	}

	/**
	 * Builds provinces from the asset "yqz_province.xml": each "table" element becomes one
	 * Province, and its child elements whose name attribute is id, code or name supply the text of
	 * their first child. Any exception stops parsing and returns the entries collected so far,
	 * which may be none.
	 */
	private List<Province> getProvinceLocation() {
		List<Province> provinces = new ArrayList<Province>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream inputStream = getResources().getAssets().open("yqz_province.xml");
			Element root = builder.parse(inputStream).getDocumentElement();
			NodeList nodes = root.getElementsByTagName("table");
			for (int i = 0; i < nodes.getLength(); i++) {
				Province province = new Province();
				Element tableElement = (Element) nodes.item(i);
				NodeList childsNodes = tableElement.getChildNodes();
				for (int j = 0; j < childsNodes.getLength(); j++) {
					Node node = childsNodes.item(j);
					// Skips the whitespace text nodes between elements, since only element
					// children carry a name attribute.
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element childNode = (Element) node;
						if ("id".equals(childNode.getAttribute("name"))) {
							province.setId(childNode.getFirstChild().getNodeValue());
						} else if ("code".equals(childNode.getAttribute("name"))) {
							province.setCode(childNode.getFirstChild().getNodeValue());
						} else if ("name".equals(childNode.getAttribute("name"))) {
							province.setName(childNode.getFirstChild().getNodeValue());
						}
					}
				}
				provinces.add(province);
			}
			inputStream.close();
			return provinces;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return provinces;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.female_layout:
			manIcon.setImageResource(R.drawable.female);
			femaleIcon.setImageResource(R.drawable.man_icon);
			manText.setTextColor(getResources().getColor(R.color.user_prompt_color));
			femaleText.setTextColor(getResources().getColor(R.color.user_text_color));
			// Updates only the local flag and display; the step is recomputed because its factor
			// depends on sex.
			sexflag = 0;
			calculateStep();
			break;
		case R.id.man_layout:
			manIcon.setImageResource(R.drawable.man_icon);
			femaleIcon.setImageResource(R.drawable.female);
			manText.setTextColor(getResources().getColor(R.color.user_text_color));
			femaleText.setTextColor(getResources().getColor(R.color.user_prompt_color));
			sexflag = 1;
			calculateStep();
			break;
		case R.id.birthday_select_layout:
			try {
				showDialogDateChoose();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;

		case R.id.location_select_layout:
			LocationChoosePW pw = new LocationChoosePW();
			// The popup lists the parsed provinces; the callback replaces defaultProvince and
			// refreshes the label, and the change is sent on the next save.
			pw.showLocationChoosePw(provinces, nickName, this, new LocationChoosePW.LocationListner() {	
				@Override
				public void locationChooseSelected(Province province) {
					defaultProvince = province;
					showLocation();
				}
			});
			break;
		}
	}
	
	/**
	 * Reads a bitmap from a content or file URI; it returns null if opening or reading fails.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	
	/**
	 * Starts the system crop activity with a square 1:1 box scaled to 260x260. Because return-data
	 * is false, the result is written to fileTempPhoto through EXTRA_OUTPUT rather than returned
	 * in the intent.
	 */
	public void startPhotoZoom(Uri inputUri) {
		if (fileTempPhoto.getParentFile() != null) {
			fileTempPhoto.getParentFile().mkdirs();
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inputUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 260);
		intent.putExtra("outputY", 260);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileTempPhoto));
		startActivityForResult(intent, REQUEST_CODE_CUT_IMAGE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_CAMERA:
			// A camera result carries no data intent; the shot is read from fileTempCamera.
			if (resultCode == RESULT_OK) {
				Uri mImageCaptureUri = Uri.fromFile(fileTempCamera);
				startPhotoZoom(mImageCaptureUri);
			}
			break;
		case REQUEST_CODE_ALBUMES:
			if (resultCode == RESULT_OK) {
				// An album result carries the picked image's URI in the intent data.
				startPhotoZoom(data.getData());
			}
			break;
		case REQUEST_CODE_CUT_IMAGE:
			if (resultCode == RESULT_OK) {
				LogUtil.d("cut image return ok");
				// Shows the crop output from fileTempPhoto as the avatar and flags it for upload
				// on the next save.
				Uri uri = Uri.fromFile(fileTempPhoto);
				Bitmap bmp = decodeUriAsBitmap(uri);
				userIcon.setImageBitmap(bmp);
				sendPicture = true;
			}
			break;
		default:
			// Any other request code goes to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
