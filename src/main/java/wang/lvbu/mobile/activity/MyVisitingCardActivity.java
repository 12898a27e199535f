/*
 * Shows the signed-in user's profile card (nickname, signature, sex, area) and lets the user edit
 * each field. When the screen is created, initView binds the views, then two tasks on the shared
 * ThreadPool fetch the profile and the area and post the results to the UI thread with
 * runOnUiThread. Clicking a row opens a CustDialog, or opens SelectAreaActivity for a result in
 * the case of the area. Confirming a dialog sends an update request off the UI thread and reads
 * the reply as JsonMessage.True, JsonMessage.False or an error source. The nickname and signature
 * are shown before the server answers and restored on a False reply, while the sex is shown only
 * after a True reply.
 */
package wang.lvbu.mobile.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.JsonMessage;
import wang.lvbu.mobile.bean.JsonUser;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.manager.TitleManager;
import wang.lvbu.mobile.utils.UserHelper;
import wang.lvbu.mobile.widgets.CustDialog;

/**
 * 名称：我的名片<br>
 * 说明：Activity<br>
 */
public class MyVisitingCardActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code used when opening SelectAreaActivity; onActivityResult never checks it, so it
	 * only labels the call.
	 */
	public static final int INTENT_TO_ALERT_AREA = 0;
	
	private RelativeLayout mRlNickName, mRlSignature, mRlSex, mRlAddress;
	private TextView mTvNickname, mTvSignature, mTvAddress, mTvSex;
	/**
	 * Set by the radio group in alertSex and read when the confirm task runs. It starts as the
	 * localized man string from initView, and alertSex never resets it, so a later dialog keeps
	 * the previous choice until another button is checked.
	 */
	private String mSex; 								// 用于接收显示选中的性别

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_visiting_card);
		// initView must run before the two fetches, because their UI callbacks write into the
		// TextViews that it binds.
		initView();
		getUserInfo();
		getArea();
	}
	
	/**
	 * 初始化字段值、控件
	 */
	@Override
	protected void initView() {
		mSex = getString(R.string.xml_comm_txtMan);

		// 获取控件
		mTvNickname = findWidget(R.id.tv_nickname);
		mTvSignature = findWidget(R.id.tv_signature);
		mTvAddress = findWidget(R.id.tv_address);
		mTvSex = findWidget(R.id.tv_sex);
		
		mRlNickName = findWidget(R.id.rl_nickName);
		mRlAddress = findWidget(R.id.rl_address);
		mRlSignature = findWidget(R.id.rl_signature);
		mRlSex = findWidget(R.id.rl_sex);
		
		// The left part of the title bar acts as a back button; onClick finishes the activity for
		// it.
		findWidget(R.id.top_left_ll).setOnClickListener(this);
		
		//设置监听事件
		mRlNickName.setOnClickListener(this);
		mRlSignature.setOnClickListener(this);
		mRlAddress.setOnClickListener(this);
		mRlSex.setOnClickListener(this);
		
		//设置标题
		TitleManager.showTitle(this, 
				new int[] { TitleManager.COMMON }, 
				getString(R.string.myVisitingCard_myVisitingCard),
				0, 0);
	}

	/**
	 * 所有控件监听事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.top_left_ll:
				finish();
				break;
			case R.id.rl_nickName:
				alertNickName();
				break;
			case R.id.rl_signature:
				alertSignature();
				break;
			case R.id.rl_address:
				// The chosen area does not come back here; onActivityResult writes it into the
				// address label.
				startActivityForResult(new Intent(this, SelectAreaActivity.class), INTENT_TO_ALERT_AREA);
				break;
			case R.id.rl_sex:
				alertSex();
				break;
		}
	}
	
	/**
	 * 获取用户的地址名称
	 */
	private void getArea() {
		// The request runs on a pool thread to keep it off the UI thread, and the label is updated
		// only through runOnUiThread.
		ThreadPool.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				try {
					//操作
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("userId", getUserId_2());
					String source = HttpHelp.getData("api/user/Get_JsonUser_UserArea_byUserId", map, true, getContext());
					
					//验证返回值并处理
					if (HttpHelp.checkSource(source)) {
						Gson g = new Gson();
						final JsonUser.UserArea userArea = g.fromJson(source, JsonUser.UserArea.class);
						//判断该信息是否是当前用户的
						if (userArea.getUserId() == getUserId_2()) {
							runOnUiThread(new Runnable() {
									
								@Override
								public void run() {
									// The province and city names are joined with a middle dot;
									// province "A" and city "B" give "A·B".
									mTvAddress.setText(userArea.getAreaNameP() + "·" + userArea.getAreaNameC());
								}
							});
						}
					}
				} catch (Exception e) {
				}
			}
			
		});
	}

	/**
	 * 获取user信息
	 */
	private void getUserInfo() {
		ThreadPool.getInstance().addTask(new Runnable() {
	
			@Override
			public void run() {
				try {
					//操作
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("userId", getUserId_2());
					String source = HttpHelp.getData("api/user/Get_JsonUser_UserInfo_byUserId", map, true, getContext());
					
					//验证返回值并处理
					if (!HttpHelp.checkSource(source)) {
						// When the reply fails the check, source2Message turns the server reply
						// into text for the toast and no field is updated.
						showToastMsg(HttpHelp.source2Message(getContext(), source));
						return;
					}
					
					Gson g = new Gson();
					JsonUser.UserInfo userInfo = g.fromJson(source, JsonUser.UserInfo.class);
					
					//判断该信息是否是当前用户的
					if (userInfo.getUserId() != getUserId_2()) {
						// A reply that carries another userId is reported as user-not-exist
						// instead of being shown.
						showToastMsg(getString(R.string.toast_comm_userNotExist));
						return;
					}
					
					// These are copied into finals so that the anonymous UI runnable can capture
					// them.
					final String nickname = userInfo.getNickname();
					final String signature = userInfo.getSignature();
					final String sex = userInfo.getSex();
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mTvNickname.setText(UserHelper.showNickname(nickname));
							mTvSignature.setText(signature);
							//显示性别
							if ("男".equals(sex) || "man".equals(sex) || "1".equals(sex)) {
								mTvSex.setText(getString(R.string.xml_comm_txtMan));
							} else if ("女".equals(sex) || "girl".equals(sex) || "0".equals(sex)) {
								mTvSex.setText(getString(R.string.xml_comm_txtWoman));
							} else {
								mTvSex.setText(getString(R.string.myVisitingCard_mystery));
							}
						}
					});
				} catch (Exception e) {
				}
			}
			
		});		
	}
	
	
	
	/**
	 * 弹出修改签名对话框
	 */
	private void alertSignature() {
		// The text currently shown is saved so that a False reply can restore it.
		final String signature_old = mTvSignature.getText().toString();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View layout = inflater.inflate(R.layout.view_alert_signature, null);
		final EditText et_alteredText = ((EditText)layout.findViewById(R.id.et_alteredText));
		et_alteredText.setText(signature_old);
		CustDialog.Builder builder = new CustDialog.Builder(this, layout);
		
		//确定按钮点击后修改签名
		builder.setOKDialogButton(new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes before any check, so empty input only produces a toast and the
				// user has to open the dialog again.
				dialog.dismiss();
				ThreadPool.getInstance().addTask(new Runnable() {
					
					@Override
					public void run() {
						// =========准备工作=========
						final String signature = et_alteredText.getText().toString().trim();
						
						//验证签名内容是否为空
						if (signature.length() == 0) {
							// Input made only of whitespace trims to length 0 and is rejected
							// before any request is sent.
							showToastMsg(getString(R.string.toast_myVisitingCard_signatureCanNotNull));
							return;
						}
						
						// =========页面显示UI先行=========
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The new text is shown before the request. A False or an error
								// reply restores the old text.
								mTvSignature.setText(signature);
							}
						});
						
						// =========向服务器请求=========
						try {
							Map<String, Object> map = new HashMap<String, Object> ();
							map.put("userId",getUserId_2());
							map.put("signature",signature);
							String source = HttpHelp.getData("api/user/Set_userInfo_update_signature", map, true, getContext());
							
							//判断源返回
							if (source.equals(JsonMessage.True)) {
								//不做任何处理，页面已经显示
							} else if (source.equals(JsonMessage.False)) {
								// 页面提示并重新显示原内容
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										showToastMsg(getString(R.string.toast_myVisitingCard_alertSignatureFail));
										mTvSignature.setText(signature_old);
									}
								});
							} else {
								//直接提示返回错误内容，并重新显示原内容
								showToastMsg(HttpHelp.source2Message(MyVisitingCardActivity.this, source));
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mTvSignature.setText(signature_old);
									}
								});
							}
						} catch (Exception e) {
						}
					}
				});
			}
		});
		
		//对显示做处理
		Dialog dialog = builder.create();
		//对话框出现后弹出键盘,
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// 设置显示键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The keyboard is requested in onShow, so the EditText is already in a visible
				// window when it is asked for.
				imm.showSoftInput(et_alteredText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		dialog.show();
	}
	
	/**
	 * 弹出修改昵称对话框
	 */
	private void alertNickName() {
		// The old value is the displayed text, which has already passed through
		// UserHelper.showNickname; the rollback passes it through showNickname again.
		final String nickname_old = mTvNickname.getText().toString();
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.view_alert_nickname, null);
		final EditText et_alteredText = ((EditText)layout.findViewById(R.id.et_alteredText));
		et_alteredText.setText(nickname_old);
		CustDialog.Builder builder = new CustDialog.Builder(this, layout);
		
		//确认按钮点击后修改昵称
		builder.setOKDialogButton(new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Unlike alertSignature, the input is read and checked on the UI thread and the
				// label is set directly; only the request is queued.
				final String nickname = et_alteredText.getText().toString().trim();
				
				//验证昵称不为空
				if (nickname.length() == 0) {
					showToastMsg(getString(R.string.toast_myVisitingCard_nickNameCanNotNull));
					return;
				}
				
				// =========页面显示UI先行=========
				mTvNickname.setText(UserHelper.showNickname(nickname));
				
				// =========向服务器请求=========
				ThreadPool.getInstance().addTask(new Runnable() {
					
					@Override
					public void run() {
						Map<String, Object> map = new HashMap<String, Object> ();
						map.put("userId", getUserId_2());
						map.put("nickname", nickname);
						String source = HttpHelp.getData("api/user/Set_userInfo_update_nickname", map, true, getContext());
						
						//判断源返回
						if (source.equals(JsonMessage.True)) {
							//不做任何处理，页面现已经显示
						} else if (source.equals(JsonMessage.False)) {
							// 页面提示并重新显示原内容
							showToastMsg(getString(R.string.toast_myVisitingCard_alertNickNameFail));
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mTvNickname.setText(UserHelper.showNickname(nickname_old));
								}
							});
						} else {
							//直接提示返回错误内容，并重新显示原内容
							showToastMsg(HttpHelp.source2Message(MyVisitingCardActivity.this, source));
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mTvNickname.setText(UserHelper.showNickname(nickname_old));
								}
							});
						}
					}
				});
			}
		});

		//对显示做处理
		Dialog dialog = builder.create();
		//对话框出现后弹出键盘
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// 设置显示键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_alteredText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		dialog.show();
	}
	
	
	/**
	 * 弹出修改性别对话框
	 */
	private void alertSex() {
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.view_alert_sex, null);
		RadioGroup gendergroup = (RadioGroup)layout.findViewById(R.id.gendergroup);
		gendergroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The three checks are independent ifs, and each checked id sets one value.
				// Mystery stores an empty string, which the success path uses to skip relabeling.
				if (checkedId == R.id.boy) {
					mSex = "男";
				}
				if (checkedId == R.id.girl) {
					mSex = "女";
				}
				if (checkedId == R.id.mystery) {
					mSex = "";
				}
			}
		});
		CustDialog.Builder builder = new CustDialog.Builder(this, layout);
		
		//确认按钮点击后修改性别
		builder.setOKDialogButton(new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); 			//由于此处没有验证而且页面互动行为不多，可以考虑页面显示同时修改

				// =========准备工作=========
				ThreadPool.getInstance().addTask(new Runnable() {
					
					@Override
					public void run() {
						try {
							//操作
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("userId", getUserId_2());
							// mSex is read when the task runs, so it carries whatever the radio
							// group last set; if no button was ever checked, it still holds the
							// initial man string.
							map.put("sex", mSex);
							String source = HttpHelp.getData("api/user/Set_userInfo_update_sex", map, true, getContext());
							
							if (source.equals(JsonMessage.True)) {
								// 页面修改内容显示
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// After a True reply, an empty mSex (mystery) leaves the
										// sex label unchanged; any other value is shown exactly as
										// stored.
										if (!"".equals(mSex)) {
											mTvSex.setText(mSex);
										}
									}
								});
							} else if (source.equals(JsonMessage.False)) {
								// 页面提示修改失败
								showToastMsg(getString(R.string.toast_myVisitingCard_alertSexFail));
							} else {
								//直接提示返回错误内容
								showToastMsg(HttpHelp.source2Message(MyVisitingCardActivity.this, source));
							}
						} catch (Exception e) {
						}
					}
				});
			}
		});
		
		//对显示做处理
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	
	/**
	 * A generic wrapper over findViewById, so call sites need no cast. Because of erasure, a wrong
	 * target type fails with ClassCastException at the caller's assignment, not here.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findWidget(int id) {
		return (T) findViewById(id);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code is treated the same. The label changes only when the result code is 0
		// and an Intent came back; a missing "result" extra yields a null string.
		if (resultCode == 0 && data != null) {
			final String area = data.getStringExtra("result");
			mTvAddress.setText(area);
		}
	}
	

}
