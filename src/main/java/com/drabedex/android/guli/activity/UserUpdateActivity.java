/*
 * Shows and edits the signed-in user's profile: avatar, baby nickname, birthday and sex, plus
 * points, membership tier and logout. Each time the screen resumes it fills the views from the
 * stored UserEntity, through showUserInfo. The dialogs set the shared fields birthday and sexCode,
 * and updateUserInfo sends them in a NicknameUpdateTask. An avatar goes from PhotoPicker through
 * onActivityResult, is shrunk when wider than 300 px, and is placed in imageFiles for an
 * AvatarUploadTask. The three tasks report to onTaskResult under ids 10, 11 and 15, where the
 * *_data flag prefs decide whether addPoints awards first-time points.
 */
package com.drabedex.android.guli.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.android.guli.R;
import com.drabedex.android.guli.WelcomeActivity;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.proguard.AddPointsTask;
import com.drabedex.android.guli.proguard.ApiResponse;
import com.drabedex.android.guli.proguard.AppDataCleaner;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.AvatarUploadTask;
import com.drabedex.android.guli.proguard.GenericTask;
import com.drabedex.android.guli.proguard.ImageLoader;
import com.drabedex.android.guli.proguard.ImageOptions;
import com.drabedex.android.guli.proguard.NicknameUpdateTask;
import com.drabedex.android.guli.proguard.PhotoPicker;
import com.drabedex.android.guli.proguard.TaskCallback;
import com.drabedex.android.guli.view.StokeTextView;
import com.yanzhenjie.permission.b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for the ten rows registered in initListeners and as the
 * TaskCallback for all three network tasks. Its fields hold the views, the last task of each kind
 * and the pending edit values.
 */
public class UserUpdateActivity extends BaseActivity implements View.OnClickListener, TaskCallback{
	Context context;
	AvatarUploadTask avatarUploadTask;
	NicknameUpdateTask profileUpdateTask;
	AddPointsTask pointsUpdateTask;
	StokeTextView titleText;
	TextView rightText,nameText,birthdayText,sexText,headerText,nameTitleText,birthdayCodeText,sexCodeText,sexCodeText1,sexCodeText2,codeValueText,bannerText;
	LinearLayout adsLayout,finishLayout;
	ImageView backImage,headerImage;
	RelativeLayout headLayout,nameLayout,birthdayLayout,sexLayout,myCodeLayout,numberCenterLayout;
	Button ruleButton;
	
	/**
	 * Used both as the name of tempFile in the external storage root and as the file name
	 * handleCropResult saves the cropped bitmap under.
	 */
	private static final String TEMP_FILE_NAME = "temp.png";
	  /**
	   * Read only by getHeaderUri.
	   */
	  private static final String HEADER_FILE_NAME = "header.jpg";
	  File tempFile;
	  
	  int stateIdle = 0;
	  int stateOne = 1;
	  /**
	   * Request code that cropImage passes to startActivityForResult.
	   */
	  int cropRequestCode=2;
	  
	  
	  /**
	   * Pending values that updateUserInfo sends. The date dialog sets birthday and the sex dialog
	   * sets sexCode. Anything not chosen is sent as an empty string, and onTaskResult awards
	   * points only for values that are non-empty.
	   */
	  String nickname="";
	  String birthday="";
	  String sexCode="";
	  String extraValue="";
	  /**
	   * Read from the "type" extra, defaulting to 0. The value 1 makes both back paths open
	   * WelcomeActivity before finishing.
	   */
	  int entryType=0;
	 
	  /**
	   * Upload source for uploadHeader, which always sends element 0. It starts as [tempFile], and
	   * onPhotoSelected replaces it with exactly one file.
	   */
	  List<File> imageFiles = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run first, because initData and initListeners both use the fields it
		// assigns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_user_update);
		context=this;
		initViews();
		initData();
		initListeners();
		 
	}

	@Override
	protected void initViews() {
		codeValueText=(TextView) findViewById(R.id.code_value);
		bannerText=(TextView) findViewById(R.id.banner_text);
		sexCodeText2=(TextView) findViewById(R.id.user_sex_code_tv2);
		sexCodeText1=(TextView) findViewById(R.id.user_sex_code_tv1);
		adsLayout=(LinearLayout) findViewById(R.id.lin_ads);
		finishLayout=(LinearLayout) findViewById(R.id.lin_finis);
		numberCenterLayout=(RelativeLayout) findViewById(R.id.number_center);
		myCodeLayout=(RelativeLayout) findViewById(R.id.my_code);
		titleText=(StokeTextView) findViewById(R.id.tv_title);
		backImage=(ImageView) findViewById(R.id.back_img);
		rightText=(TextView) findViewById(R.id.right_tv);
		headLayout=(RelativeLayout) findViewById(R.id.rel_user_head);
		nameLayout=(RelativeLayout) findViewById(R.id.rel_user_name);
		birthdayLayout=(RelativeLayout) findViewById(R.id.rel_user_birthday);
		sexLayout=(RelativeLayout) findViewById(R.id.rel_user_sex);
		nameText=(TextView) findViewById(R.id.user_name_et);
		ruleButton=(Button) findViewById(R.id.rule_btn);
		headerImage=(ImageView) findViewById(R.id.user_header_img);
		birthdayText=(TextView) findViewById(R.id.user_birthday_tv);
		sexText=(TextView) findViewById(R.id.user_sex_tv);
		headerText=(TextView) findViewById(R.id.user_header_tv);
		nameTitleText=(TextView) findViewById(R.id.user_name_tv);
		birthdayCodeText=(TextView) findViewById(R.id.user_birthday_code_tv);
		sexCodeText=(TextView) findViewById(R.id.user_sex_code_tv);
	}

	@Override
	protected void initData() {
		entryType=getIntent().getIntExtra("type", 0);
		// All six hint labels start hidden. showUserInfo also hides some of them, so none of them
		// is ever made visible here.
		sexCodeText1.setVisibility(View.GONE);
		sexCodeText2.setVisibility(View.GONE);
		sexCodeText.setVisibility(View.GONE);
		birthdayCodeText.setVisibility(View.GONE);
		nameTitleText.setVisibility(View.GONE);
		headerText.setVisibility(View.GONE);
		// Finishes every stacked activity whose title matches one of the three login or
		// registration screens, so none of them stays beneath this one.
		for(Activity activity:ActivityStack.activities){
			String title = activity.getTitle().toString();
			if(title.equals("LoginActivity")||title.equals("MobileActivity")||title.equals("RegisterActivity")){
				activity.finish();
			}
		}
		
		backImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("用户详情");
		
	
		rightText.setVisibility(View.GONE);
		// A stored isLogin of 0 shows the success dialog.
		if(AppUtils.getIntPref(context, "isLogin")==0){
			showRegisterSuccessDialog();
		}
	    // Default upload file in the external storage root. It stays the only entry until a photo
	    // is picked.
	    tempFile = new File(Environment.getExternalStorageDirectory(),TEMP_FILE_NAME);
		imageFiles.add(tempFile);
		// isReg is reset to 0 right after showing the dialog, so this branch fires once per
		// registration.
		if(AppUtils.getIntPref(context, "isReg")==1){
			showRegisterSuccessDialog();
			AppUtils.setIntPref(context, 0, "isReg");
		}
		
		
	}

	@Override
	protected void initListeners() {
		numberCenterLayout.setOnClickListener(this);
		myCodeLayout.setOnClickListener(this);
		adsLayout.setOnClickListener(this);
		finishLayout.setOnClickListener(this);
		backImage.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		ruleButton.setOnClickListener(this);
		headLayout.setOnClickListener(this);
	}
/**
 * Reloads the stored user on every resume and after each successful avatar or points task. For
 * each profile field it shows the value and writes a flag pref: 1 when the field is already
 * filled, 0 when it is empty. onTaskResult reads those flags to decide on first-time point awards.
 */
void showUserInfo(){
	UserEntity userEntity=AppUtils.readUserInfo(context);
	if(userEntity!=null){
		// The vip codes "0", "1" and "2" map to the ordinary, monthly and yearly labels. Any other
		// value leaves bannerText unchanged.
		if (userEntity.getVip()!=null&&userEntity.getVip().length()>0) {
			if (userEntity.getVip().equals("0")) {
				bannerText.setText("普通用户");
			}else if (userEntity.getVip().equals("1")) {
				bannerText.setText("月会会员");
			}else if (userEntity.getVip().equals("2")) {
				bannerText.setText("年费会员");
			}
		}
		
		
		if (userEntity.getPoint()!=null&&userEntity.getPoint().length()>0) {
			codeValueText.setText(userEntity.getPoint());
		}
		
		if (userEntity.getBaby_sex()!=null&&userEntity.getBaby_sex().length()>0) {
			// "0" shows 男 (male), and any other non-empty code shows 女 (female). This matches the
			// codes set in showSexDialog.
			sexText.setText(userEntity.getBaby_sex().equals("0")?"男":"女");
			AppUtils.setIntPref(context, 1, "baby_sex_data");
			sexCodeText.setVisibility(View.GONE);
		}else{
			AppUtils.setIntPref(context, 0, "baby_sex_data");
		}
		if (userEntity.getBaby_birth()!=null&&userEntity.getBaby_birth().length()>0) {
			birthdayText.setText(userEntity.getBaby_birth());
			AppUtils.setIntPref(context, 1, "baby_birth_data");
			birthdayCodeText.setVisibility(View.GONE);
		}else{
			// With no stored birthday, today's date is shown but the flag stays 0. A first pick of
			// a birthday can therefore still earn points.
			birthdayText.setText(AppUtils.getTodayDate());
			AppUtils.setIntPref(context, 0, "baby_birth_data");
		}
		if (userEntity.getBaby_nikename()!=null&&userEntity.getBaby_nikename().length()>0) {
			nameText.setText(userEntity.getBaby_nikename());
			AppUtils.setIntPref(context, 1, "baby_nikename_data");
			nameTitleText.setVisibility(View.GONE);
		}else {
			AppUtils.setIntPref(context, 0, "baby_nikename_data");
		}
		if (userEntity.getAvater()!=null&&userEntity.getAvater().length()>0) {
			AppUtils.setIntPref(context, 1, "header_data");
			headerText.setVisibility(View.GONE);
			// Appends "?t=" and the head_time pref to the avatar URL. onTaskResult sets that pref
			// to the upload time in milliseconds, so the URL changes after each upload. The
			// default head drawable is passed for both placeholder and error.
			ImageLoader.loadImage(context, headerImage, userEntity.getAvater()+"?t="+AppUtils.getStringPref(context, "head_time"), R.drawable.ic_default_head, R.drawable.ic_default_head);
		}else {
			AppUtils.setIntPref(context, 0, "header_data");
		}
		// When a points task has run and returned retcode "0", its point total is written into the
		// stored user. codeValueText was already set above from the old value, so the new total
		// shows on the next call.
		if(pointsUpdateTask!=null){
			ApiResponse commonResp=pointsUpdateTask.getResult();
				if(commonResp!=null&&commonResp.getRetcode().equals("0")){
					String point=commonResp.getData().getPoint();
					Gson gson=new GsonBuilder().create();
					userEntity.setPoint(point);
					try {
						AppUtils.saveUserInfo(context, gson, userEntity);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
		}
		
	}else{
		// With no stored user, only the birthday row gets a value: today's date.
		birthdayText.setText(AppUtils.getTodayDate());
	}
	
	
}


	@Override
	protected void onResume() {
		super.onResume();
		showUserInfo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is handled and consumed, by returning true.
		// Repeated key events go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			if(entryType==1){
				startActivity(new Intent(context, WelcomeActivity.class));
				finish();
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_user_head:
			showHeadDialog();
			break;
		case  R.id.rel_user_name:
			Intent nickIntent=new Intent(context,UserUpdateNiceNameActivity.class);
			startActivity(nickIntent);
			break;
		case  R.id.rel_user_birthday:
			showDatePickerDialog();
			break;
		case  R.id.rel_user_sex:
			showSexDialog();
			break;
		case  R.id.rule_btn:
			Intent ruleIntent=new Intent(context,RuleActivity.class);
			startActivity(ruleIntent);
			break;
		// Same exit rule as the back key: entryType 1 goes to WelcomeActivity first.
		case  R.id.back_img:
			if(entryType==1){
				startActivity(new Intent(context, WelcomeActivity.class));
				finish();
			}else{
				finish();
			}
			break;
		case R.id.lin_finis:
			showLogoutDialog();
			break;
		case R.id.lin_ads:
			Intent bannerintent=new Intent(context,BannerActivity.class);
			context.startActivity(bannerintent);
			break;
		case R.id.my_code:
			Intent codeintent=new Intent(context,UserCoreListActivity.class);
			// back_type 1 is passed to the list screen.
			codeintent.putExtra("back_type", 1);
			startActivity(codeintent);
			break;
		case R.id.number_center:
			Intent numberCenterIntent=new Intent(context,NumberCenterActivity.class);
			startActivity(numberCenterIntent);
			break;

		default:
			break;
		}
		
		
	}


	/**
	 * Confirmation dialog for logout. "Cancel" only dismisses it.
	 */
	private void showLogoutDialog() {
		 AlertDialog.Builder builder = new  AlertDialog.Builder(context);
		  builder.setTitle("提示");
		  builder.setMessage("是否退出当前帐号");
		  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		   
		   @Override  
		   public void onClick(DialogInterface dialog, int which) {  
			   dialog.dismiss();
		   }  
		  }); 

		  builder.setPositiveButton("退出", new
		   DialogInterface.OnClickListener() {  
		   
		   @Override  
		   public void onClick(DialogInterface dialog, int which) {  
			   dialog.dismiss();
			   // Clears the login flag and the "2143_price" pref, then the cached data and the
			   // stored user, and then closes the screen. showUserInfo then finds no user the next
			   // time this screen is opened.
			   AppUtils.setIntPref(context, 0, "isLogin");
			   
			   AppUtils.setIntPref(context, 0, "2143_price");
				//清除缓存数据
				AppDataCleaner.getInstance(context).clearAll();
				//删除用户信息
				AppUtils.deleteUserInfo(context);
				finish();
		   }  
		  }); 
		  builder.create();
		  builder.show();
		
	
	}
	  /**
	   * Bottom sheet with three choices: album, camera and a button that only closes it. The
	   * dialog is shown before its window content is replaced, because AlertDialog installs its
	   * own layout when it is first shown.
	   */
	  void showHeadDialog(){

		  AlertDialog alertDialog= new AlertDialog.Builder(this).create();
		  alertDialog.show();
		  Window window = alertDialog.getWindow();
		  window.setContentView(R.layout.dialog_head);
		  window.setGravity(Gravity.BOTTOM);
		  window.setWindowAnimations(R.style.date_picker_Animation);
		  TextView head0Button=window.findViewById(R.id.head_0_btn);
		  TextView head1Button=window.findViewById(R.id.head_1_btn);
		  TextView head2Button=window.findViewById(R.id.head_2_btn);
		  head0Button.setOnClickListener(new View.OnClickListener() {
			  
			@Override
			public void onClick(View v) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				
				b.a(UserUpdateActivity.this).a().a(((ImageOptions.Options) null).maxCount).a(list -> onPermissionGranted(list)).b(list -> onPermissionDenied(list)).n_();
			}
			// On grant the album opens through PhotoPicker. The result comes back in
			// onActivityResult.
			private  void onPermissionGranted(List<String> permissions) {
				PhotoPicker.getInstance().openAlbum(UserUpdateActivity.this);
			}

			// A denial does nothing, and the sheet is already dismissed.
			private  void onPermissionDenied(List<String> permissions) {
			}
		});
		  head1Button.setOnClickListener(new View.OnClickListener() {
			  
			  @Override
			  public void onClick(View v) {
				  if (alertDialog != null) {
					  alertDialog.dismiss();
				  }
				  
				  b.a(UserUpdateActivity.this).a().a(((ImageOptions.Options) null).maxCount, ((ImageOptions.Options) null).minCount).a(list -> onPermissionGranted(list)).b(list -> onPermissionDenied(list)).n_();
			  }
			  private  void onPermissionGranted(List<String> permissions) {
					// On grant the camera opens. The photo comes back through onPhotoSaved.
					PhotoPicker.getInstance().openCamera(UserUpdateActivity.this);
				}
			  
			  private  void onPermissionDenied(List<String> permissions) {
			  }
		  });
		  head2Button.setOnClickListener(new View.OnClickListener() {
			  
			@Override
			public void onClick(View v) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				
			}
		});
	  }
	 
	  
	  
	  
	  /**
	   * Bottom date-picker dialog. "Finish" validates the date and sends the profile update.
	   */
	  void showDatePickerDialog(){
          AlertDialog alertDialog= new AlertDialog.Builder(this).create();
          alertDialog.show();

          Window window = alertDialog.getWindow();
          window.setContentView(R.layout.dialog_date_pick_view);
          window.setGravity(Gravity.BOTTOM);
          window.setWindowAnimations(R.style.date_picker_Animation);
          TextView pickerFinishText = (TextView)window.findViewById(R.id.date_picker_finish_text);
          DatePicker datePicker = (DatePicker)window.findViewById(R.id.date_picker);
          pickerFinishText.setOnClickListener(new View.OnClickListener(){

              @Override
              public void onClick(View v) {
                  // DatePicker months are zero-based, so index 2 is formatted with %02d as "03".
                  // Single-digit days are padded the same way, giving "yyyy-MM-dd".
                  String date =String.format("%d-%02d-%02d", datePicker.getYear(),
                          datePicker.getMonth() +1, datePicker.getDayOfMonth());

                
                  long todayDate=AppUtils.parseDateToMillis(AppUtils.getTodayDate());
                
                  // Only dates strictly after today are rejected, so today itself is accepted. A
                  // rejected date shows a toast and keeps the dialog open for another pick.
                  if(AppUtils.parseDateToMillis(date)>todayDate){
                	  AppUtils.showToast("选择时间不能大于当前时间", context);
                	
                  }else{
                	  birthdayText.setText(date);
                      if(alertDialog != null){
                          alertDialog.dismiss();
                      }
                      // birthday is read back from the view after setText, so it holds the same
                      // formatted string just built.
                      birthday=birthdayText.getText().toString();
                      updateUserInfo();
                  }
                 
              }
          });
      }
	  
	  /**
	   * Bottom sheet for the baby's sex. The first two choices set sexCode and send the update
	   * right away; the third only dismisses.
	   */
	  void showSexDialog(){
          AlertDialog alertDialog= new AlertDialog.Builder(this).create();
          alertDialog.show();

          Window window = alertDialog.getWindow();
          window.setContentView(R.layout.dialog_sex);
          window.setGravity(Gravity.BOTTOM);
          window.setWindowAnimations(R.style.date_picker_Animation);
          TextView sex0Btn=window.findViewById(R.id.sex_0_btn);
          TextView sex1Btn=window.findViewById(R.id.sex_1_btn);
          TextView sex2Btn=window.findViewById(R.id.sex_2_btn);
          sex0Btn.setOnClickListener(new View.OnClickListener() {
			
            @Override
			public void onClick(View v) {
            	sexText.setText("男");
            	// "0" is the male code, the same one showUserInfo maps back to 男.
            	sexCode="0";
            	if(alertDialog!=null){
            		alertDialog.dismiss();
            	}
            	updateUserInfo();
			}
		});
          sex1Btn.setOnClickListener(new View.OnClickListener() {
			
            @Override
			public void onClick(View v) {
            	sexText.setText("女");
            	// "1" is the female code. showUserInfo shows any code other than "0" as 女.
            	sexCode="1";
            	if(alertDialog!=null){
            		alertDialog.dismiss();
            	}
            	updateUserInfo();
			}
		});
          sex2Btn.setOnClickListener(new View.OnClickListener() {
			
      		@Override
  			public void onClick(View v) {
      			if(alertDialog!=null){
            		alertDialog.dismiss();
            	}
  			}
  		});

	  }

	  
		  /**
		   * Success dialog after registration. An outside touch does not close it; only its
		   * confirm text does.
		   */
		  void showRegisterSuccessDialog(){
			  AlertDialog successDialog= new AlertDialog.Builder(this).create();
			  successDialog.show();
			  successDialog.setCanceledOnTouchOutside(false);
			  Window window = successDialog.getWindow();
			  window.setContentView(R.layout.register_success);
	        TextView confirmButton = (TextView) window.findViewById(R.id.text_rest_reminder_user);
	        confirmButton.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v) {
	            	if(successDialog != null){
	            		successDialog.dismiss();
	            	}
	            }
	        });
		  }
	  
	 
	  
	// 裁剪图片
		public void cropImage(Uri uri) {
			// Asks the system crop activity for a 1:1 crop scaled to 300×300. With return-data
			// true, the bitmap comes back in the "data" extra.
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(uri, "image/*");
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("outputX", 300);
			cropIntent.putExtra("outputY", 300);
			cropIntent.putExtra("return-data", true);
			startActivityForResult(cropIntent, cropRequestCode);
			
		}
		/**
		 * Shows the returned bitmap, saves it under TEMP_FILE_NAME and starts the upload. A result
		 * without extras does nothing.
		 */
		private void handleCropResult(Intent cropdata) {
			Bundle extras = cropdata.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				
				Drawable drawable = new BitmapDrawable(photo);
				headerImage.setImageDrawable(drawable);
				  AppUtils.saveBitmapToFile(photo, TEMP_FILE_NAME, context);
				uploadHeader();
			}
		}
		
		/**
		 * 检查SD卡是否存在
		 */
		private boolean hasSdcard() {
			// True only when external storage reports MEDIA_MOUNTED. Read-only and other states
			// count as absent.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
				return true;
			return false;
		}
		private Uri getHeaderUri() {
			return Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), HEADER_FILE_NAME));
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Cancelled or failed results return here, before PhotoPicker sees them.
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			// PhotoPicker matches the request code and calls back. A camera photo is cropped next,
			// and a picked or cropped image ends in onPhotoSelected, which uploads it.
			PhotoPicker.getInstance().handleResult(this, requestCode, resultCode, data, new PhotoPicker.Callback() {

				@Override
				public void onPhotoSaved(String path) {
					Toast.makeText(context, "照片存放在：" + path, Toast.LENGTH_SHORT).show();
					PhotoPicker.getInstance().cropPhoto(UserUpdateActivity.this, path);
				}

				@Override
				public void onPhotoCropped(String path) {
			        PhotoPicker.getInstance().cropPhoto(UserUpdateActivity.this,path);
				}

				@Override
				public void onPhotoSelected(String path) {
					  Log.e("======path000==", "=====000===="+path);
					  File file = new File(path);
					  File outFile = null;
					  try {
					
					if (file.exists()) {
						 // Images wider than 300 px are scaled to exactly 300×300 and written as
						 // p4.png in the storage root. For example, 1200×900 is scaled by 0.25
						 // horizontally and 0.333 vertically.
						 Bitmap originalBitmap = BitmapFactory.decodeFile(path);
						 Drawable originalDrawable=new BitmapDrawable(originalBitmap);
						 int w= originalBitmap.getWidth();
						  Log.e("file=====w==", "========="+w);
						  if(w>300){
							  Drawable smallDrawable=scaleDrawable(originalDrawable, 300, 300);
							  saveDrawable(smallDrawable, "p4.png", Bitmap.CompressFormat.PNG);
							  outFile = new File(Environment.getExternalStorageDirectory(),
										"p4.png");
							  
						  }
						 
					}
					  } catch (Exception | OutOfMemoryError e) {
				              e.printStackTrace();
				          }
					 
					   // Clearing first leaves exactly one entry, which uploadHeader sends as
					   // element 0.
					   imageFiles.clear();
					   if(outFile!=null&&outFile.exists()){
						    imageFiles.add(outFile);   
							  }else{
								  Log.e("=========file====", "======="+"file000=="+file.getPath());
								 
								  imageFiles.add(file);
							  }
					 
					  uploadHeader();
					
				}
			});
		}
		
		
		/**
	     * 保存图片
	     * drawable 保存的图片
	     * bitName  保存的名字
	     * format   保存的格式
	     */
	    public void saveDrawable(Drawable drawable, String bitName, Bitmap.CompressFormat format){
	        // Renders the drawable into a new bitmap at its intrinsic size, then writes it with
	        // saveBitmap.
	        saveBitmap(drawableToBitmap(drawable), bitName, format);
	    }
	    /**
	     * bitmap 保存的图片
	     * bitName  保存的名字
	     * format   保存的格式
	     */
	     
	    public void saveBitmap(Bitmap bm, String picName, Bitmap.CompressFormat format) {
	        // Writes into the external storage root and overwrites any existing file of that name.
	        // An IOException is only logged, and the caller then checks whether the file exists.
	        File f = new File(Environment.getExternalStorageDirectory(), picName);
	        try {
	            if (!f.exists()) {
	                f.createNewFile();
	            }
	            FileOutputStream out = new FileOutputStream(f);
	            bm.compress(format, 100, out);
	            out.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    
	    /**
	     * 缩放图片
	     * @param drawable 缩放的图片
	     * @param w         缩放后的宽度
	     * @param h         缩放后的高度
	     * @return          返回缩放后的图片
	     */
	    private Drawable scaleDrawable(Drawable drawable, int w, int h) {  
//	        将原始的drawable缩放到宽w,高h  
	        int oldw = drawable.getIntrinsicWidth();  
	        // Scale factors are target size divided by intrinsic size on each axis, so the aspect
	        // ratio is not kept. For example, 600×400 into 300×300 gives sx 0.5 and sy 0.75.
	        int oldh = drawable.getIntrinsicHeight();  
	        Bitmap oldbmp = drawableToBitmap(drawable);  

//	                创建操作图片的matrix对象  
	        Matrix matrix = new Matrix();  

//	                计算缩放率，新尺寸除原始尺寸  
	        float sx = ((float) w / oldw);  
	        float sy = ((float) h / oldh);  

//	                缩放图片动作  
	        matrix.postScale(sx, sy);  

	        // The final true turns on bilinear filtering while scaling. The result is wrapped
	        // without resources, so it keeps the bitmap's own density.
	        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, oldw, oldh, matrix,true);  

	        return new BitmapDrawable(null, newbmp);  
	    }
//	    Drawable转换成Bitmap
	    private Bitmap drawableToBitmap(Drawable drawable) {
	    	
	        // Bounds must be set to the intrinsic size before draw, otherwise the drawable paints
	        // into its old bounds and the bitmap may stay blank.
	        int w = drawable.getIntrinsicWidth();
	        int h = drawable.getIntrinsicHeight();
	//                不透明时用 16 位的 RGB_565，否则用 32 位的 ARGB_8888
	        Bitmap bitmap = Bitmap
	            .createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
	                    : Bitmap.Config.RGB_565);
	        Canvas canvas = new Canvas(bitmap);
	        drawable.setBounds(0, 0, w, h);
	        drawable.draw(canvas);
	        return bitmap;
	    }
	    
		//上传头像
		 void uploadHeader() {
			 // Id 10 routes the result to the avatar branch of onTaskResult. A progress indicator
			 // is shown while it runs.
			 avatarUploadTask = new AvatarUploadTask(this, context, 10);
			 avatarUploadTask.setShowProgress(true);
			 avatarUploadTask.execute(imageFiles.get(0));
			}
		 
		  //更改信息
		 void updateUserInfo() {
			 
			 // Id 11 selects the profile branch. The five arguments go in the order nickname,
			 // birthday, sexCode, extraValue and an empty string.
			 profileUpdateTask = new NicknameUpdateTask(this, context, 11);
			 profileUpdateTask.setShowProgress(true);
			 profileUpdateTask.execute(nickname,birthday,sexCode,extraValue,"");
			}
			//更新积分
				void addPoints(String reason,String point) {
					// Id 15 runs silently. Each call replaces pointsUpdateTask, so showUserInfo
					// reads the most recent award.
					pointsUpdateTask = new AddPointsTask(this, context, 15);
					pointsUpdateTask.setShowProgress(false);
					pointsUpdateTask.execute(reason,point);

				}
				
				
				@Override
				public void onTaskResult(int resultId, int status) {
					  // Dispatches on the id given to each task. Any exception in a branch is
					  // caught and dropped, so a failed lookup ends the branch without a crash.
					  try{	 
						   if (resultId==15) {
							 if(status==GenericTask.SUCCESS){
								
								 // showUserInfo is what stores the new point total from the task
								 // result.
								 showUserInfo();
							 }
						   }else if (resultId==10){
						  if(status==GenericTask.SUCCESS) {
						    	 AppUtils.showToast("上传头像成功", context);
						    	 // head_time is updated before showUserInfo reloads, so the avatar
						    	 // URL gets a fresh query.
						    	 AppUtils.setStringPref(context, new Date().getTime()+"", "head_time");
						    	 showUserInfo();
						         
						         // Checked after showUserInfo has refreshed header_data from the
						         // stored user. The 200-point award therefore depends on whether
						         // that stored user already had an avatar.
						         if(AppUtils.getIntPref(context, "header_data")==0){
						        	
						        	 addPoints("第一次更新头像", "200"); 
									
									}
						          
						      } else  if(status==GenericTask.NO_NETWORK){
						    	  AppUtils.showToast("没有可用的网络,请检查网络后操作", context);
								
							}else{
								String errorMsg="";
								try {
									// getResult or getMsg may throw or return nothing. Either way
									// the generic failure text below is used.
									errorMsg=avatarUploadTask.getResult().getMsg();
								} catch (Exception e) {
								}
								if (errorMsg==null||errorMsg.length()==0) {
									errorMsg="上传失败";
								}
								AppUtils.showToast(errorMsg, context);
							}
							 
						       	
						   }else if (resultId==11){
						  if(status==GenericTask.SUCCESS) {
						    	 
						    	 AppUtils.showToast("修改成功", context);
						    	// A success without a user object shows the toast but skips both
						    	// the point awards and the save.
						    	UserEntity updatedUser=profileUpdateTask.getResult().getData().getUser();
						    	if (updatedUser!=null) {
						    		// Points go only for a field sent non-empty whose flag was
						    		// still 0. The three awards are posted 100, 200 and 300 ms
						    		// apart, so their AddPointsTask runs start in a fixed order.
						    		if (sexCode.length()>0&&AppUtils.getIntPref(context, "baby_sex_data")==0) {
						    			  new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													 System.out.println("===============baby_sex_data=");
													addPoints("第一次更新用户性别", "100"); 
													
												}
											}, 100);
									
									}
						    		
						    		if (birthday.length()>0&&AppUtils.getIntPref(context, "baby_birth_data")==0) {
						    			  new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													System.out.println("===============baby_birth_data=");
													addPoints("第一次更新用户生日", "100"); 
													
												}
											}, 200);
										
									}
						    		
						    		if (nickname.length()>0&&AppUtils.getIntPref(context, "baby_nikename_data")==0) {
						    			  new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													System.out.println("===============baby_nikename_data=");
													addPoints("第一次更新用户昵称", "100"); 
													
												}
											}, 300);
									
									}
									 Gson gson=new GsonBuilder().create();
								     // The returned user replaces the stored one. The flags stay
								     // stale until the next showUserInfo run.
								     AppUtils.saveUserInfo(context, gson, updatedUser);  
						    		
								}
						          
						      } else  if(status==GenericTask.NO_NETWORK){
						    	  AppUtils.showToast("没有可用的网络,请检查网络后操作！", context);
								
							}else{
								// Same fallback as the avatar branch, with a generic "update
								// failed" text.
								String errorMsg="";
								try {
									errorMsg=profileUpdateTask.getResult().getMsg();
								} catch (Exception e) {
								}
								if (errorMsg==null||errorMsg.length()==0) {
									errorMsg="修改失败";
								}
								AppUtils.showToast(errorMsg, context);
							}
							 
						       	
						   }
					  }catch (Exception e) {
					  }
					}
								

}
