/*
 * Drives a feedback form where the user picks a feedback type, writes a description, gives a phone
 * number or email, attaches up to eight screenshots and submits. onCreate clears the stored type,
 * builds the views and listeners, then asks the account singleton for a config that colors the
 * submit button and fills the type grid. On submit the token is refreshed, the form is checked,
 * and the form is posted either directly or after uploading the images. The chosen type is read
 * from the "isName" preferences under "setName". The image list recyclerarr, which always ends
 * with a placeholder entry, is shared by the grid adapter, the add and remove listeners and
 * onActivityResult.
 */
package cn.wo.account.feedback;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.wo.account.R;
import cn.wo.account.StatusBarUtils;
import cn.wo.account.UnicomAccount;
import cn.wo.account.UserInfo;
import cn.wo.account.common.LoadingDialog;
import cn.wo.account.ysq.album.activity.AlbumActivity;
import cn.wo.account.ysq.album.bean.ImageBean;

import util.LogTags;
import util.LogUtils;
import common.NetworkHelper;
import util.ToastUtils;

import androidx.core.content.ContextCompat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields. Listeners and asynchronous callbacks fill these fields and read them
 * later, so a value may come from an earlier step than the one reading it.
 */
public class FeedBackActivity extends Activity {
    /**
     * Request code for the album picker. onActivityResult tells album results apart from camera
     * results (code 100) by this value.
     */
    private static int INTENT_CODE = 200;
    private EditText etFeedback;
    private EditText etFeedbackPhone;
    private ImageView ivBack;
    private ImageView imFeedbackFinish;
    private TextView tvFeedbackNum;
    private RecyclerView rvFeedbackFout;
    private LinearLayout llFeedbackSuccess;

    private RecyclerView rvFeedbackview;
    private LinearLayout llFeedback;

    private PopupWindow pop;
    private TextView popWindowTextOpen;  // 相机
    private TextView popWindowTextPhoto;  // 相册选择相片
    private TextView popWindowTextCancel;
    private View popupView;


    private TextView tvCommit;
    /**
     * Raw list of feedback type names. Only the config callback fills it, and it backs both the
     * type adapter and the span lookup.
     */
    private ArrayList typeNames = new ArrayList();
    private PhotoAlbumAdapter albumAdp;
    /**
     * Counter for camera shots. It is bumped before each save, so the first saved file name begins
     * with 1.
     */
    private int index = 0;
    private String image_path = null;
    private static final int MAX = 6;
    private LoadingDialog dialogUtils;
    /**
     * isFirst, isNumber and isAdd are flags for the image list. isAdd records that the initial
     * placeholder at index 0 has already been removed by a first album or camera result.
     */
    private boolean isFirst;
    private boolean isNumber;
    private boolean isAdd;
    private Dialog dia;

    private ScrollView feedbackScrollview;
    private String typeName;
    private String contact;
    private String model;
    private String osVersion;
    private String connected;
    private String feedbackContent;
    /**
     * Picked images followed by one trailing FeedbackImageBean placeholder. Every placeholder
     * added in this class has index 1, and submitWithImages skips the last entry for that reason.
     */
    private ArrayList<ImageBean> recyclerarr = new ArrayList<>();
    /**
     * styleColors is copied into the "isColor" preferences when the config arrives, and
     * buttonColors paints the submit button.
     */
    private String styleColors;
    private String buttonColors;
    private String userName;
    //按钮有效状态(0：圆角矩形。1：椭圆)
    private int shape = GradientDrawable.RECTANGLE;
    /**
     * pop must exist before initView runs, because initView registers its dismiss listener and its
     * add-click handler uses it. popupView is inflated later in initClick, which still works
     * because the add handler reads it only when tapped.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window up to keep the focused field visible instead of resizing the
        // layout around the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.feedback_layout);
        StatusBarUtils.applyStatusBarStyle(this);
        // A type chosen in an earlier visit is not shown as chosen here, so it is not kept.
        getSharedPreferences("isName", MODE_PRIVATE).edit().remove("setName").commit();
        pop = new PopupWindow();
        initView();
        initClick();
        initChildViews();
    }

    /**
     * Looks up the views and sets the counter's initial text. It builds the image grid with its
     * preview, remove and add handlers and ties the description field's touches to the scroll
     * view.
     */
    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rvFeedbackFout = (RecyclerView) findViewById(R.id.rv_feedback_fout);
        etFeedback = (EditText) findViewById(R.id.et_feedback);
        etFeedbackPhone = (EditText) findViewById(R.id.et_feedback_phone);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        imFeedbackFinish = (ImageView) findViewById(R.id.im_feedback_finish);
        tvFeedbackNum = (TextView) findViewById(R.id.tv_feedback_num);
        llFeedback = (LinearLayout) findViewById(R.id.ll_feedback);
        llFeedbackSuccess = (LinearLayout) findViewById(R.id.ll_feedback_success);
        rvFeedbackview = (RecyclerView) findViewById(R.id.rv_feedbackview);
        feedbackScrollview = findViewById(R.id.feedback_scrollview);
        // The span from 1 to 5 colors the "/500" part of "5/500" with #999999, leaving the
        // one-digit count in the default color.
        SpannableString styledText = new SpannableString("5/500");
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 1, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvFeedbackNum.setText(styledText);
        // The contact field rejects any inserted text that contains a character from the emoji
        // ranges and stops at 30 characters.
        etFeedbackPhone.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(30)});
        //给recyclerarr添加最后一位
        FeedbackImageBean imageBean = new FeedbackImageBean();
        imageBean.setIndex(1);
        // typeNames is still empty here because it is only filled in the config callback started
        // later in onCreate, so this inserts at position 0.
        recyclerarr.add(typeNames.size(), imageBean);
        albumAdp = new PhotoAlbumAdapter(this, recyclerarr);
        // Four images per row. The placeholder takes a cell like any image.
        rvFeedbackview.setLayoutManager(new GridLayoutManager(this, 4));
        rvFeedbackview.setAdapter(albumAdp);
        if (albumAdp != null) {
            albumAdp.setDeleteListener(new PhotoAlbumAdapter.OnDeleteClickListener() {
                @Override
                public void onDeleteClick(View v, int position) {
                    dia = new Dialog(FeedBackActivity.this, R.style.edit_AlertDialogStyle);
                    dia.setContentView(R.layout.activity_show_image);
                    String image_path = recyclerarr.get(position).getImage_path();
                    ImageView imgv = dia.findViewById(R.id.imgv);
                    imgv.setImageBitmap(BitmapFactory.decodeFile(image_path));

                    dia.setCanceledOnTouchOutside(true);
                    // The dialog's window attributes are set to x 0 and y 40 before it is shown.
                    WindowManager.LayoutParams wl = dia.getWindow().getAttributes();
                    wl.x = 0;
                    wl.y = 40;
                    dia.onWindowAttributesChanged(wl);
                    imgv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dia.dismiss();
                        }
                    });

                    dia.show();
                }
            });
            albumAdp.setPhotoClickListener(new PhotoAlbumAdapter.OnPhotoClickListener() {
                @Override
                public void onPhotoClick(View v, int position) {
                    recyclerarr.remove(position);
                    if (recyclerarr.size() == 2) {
                        isFirst = true;
                    } else {
                        isNumber = true;
                    }
                    albumAdp.notifyDataSetChanged();
                }
            });
        }

        albumAdp.setAddListener(new PhotoAlbumAdapter.OnAddClickListener() {
            @Override
            public void onAddClick(View v, int position) {
                pop.setContentView(popupView);
                pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                pop.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.5f;
                getWindow().setAttributes(params);
                pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        });

        etFeedback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_UP)) {
                    feedbackScrollview.requestDisallowInterceptTouchEvent(false);
                } else {
                    feedbackScrollview.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

    }


    /**
     * Fetches the feedback config and, when it is present, styles the submit button and builds the
     * type grid. A JSONException from a missing key stops the setup where it is thrown.
     */
    private void initChildViews() {
        /**
         * 发布反馈之前查询配置接口
         */
        UnicomAccount.getInstance().queryFeedbackConfig(new UnicomAccount.FeedConfigCallback() {
            @Override
            public void onResult(int code, String message, JSONObject feedbackSetting, String appVersion, String unicomVersion) {
                if (feedbackSetting != null) {
                    try {
                        // getJSONArray and getString throw JSONException when a key is missing, so
                        // the button style and the type grid are set only when all three keys
                        // exist.
                        JSONArray arrs = feedbackSetting.getJSONArray("feedbackTypes");

                        styleColors = feedbackSetting.getString("styleColor");
                        buttonColors = feedbackSetting.getString("buttonColor");
                        // Stroke and fill use the same button color, so the one-pixel outline
                        // blends into the fill.
                        int stroke = Color.parseColor(buttonColors);
                        int fill = Color.parseColor(buttonColors);

                        GradientDrawable gd = new GradientDrawable();//创建drawable
                        gd.setColor(fill);
                        gd.setCornerRadius(32);
                        gd.setStroke(1, stroke);
                        gd.setCornerRadius(64);//设置圆角
                        // shape is GradientDrawable.RECTANGLE. The radius set to 64 above
                        // replaces the earlier 32.
                        gd.setShape(shape);
                        tvCommit.setBackground(gd);
                        // Each string in feedbackTypes is appended to typeNames, so a second
                        // callback run would add the names again.
                        for (int i = 0; i < arrs.length(); i++) {
                            FlowBean flowBean = new FlowBean();
                            String strTag = arrs.getString(i);
                            flowBean.setName(strTag);
                            String name = flowBean.getName();
                            ArrayList arrList = new ArrayList();
                            arrList.add(name);
                            typeNames.add(name);
                        }
                        // commit writes synchronously. The color is stored under "styleColors" in
                        // the "isColor" preferences file.
                        SharedPreferences sp = FeedBackActivity.this.getSharedPreferences("isColor", FeedBackActivity.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("styleColors", styleColors);
                        edit.commit();

                        FeedbackAdapter typeAdapter = new FeedbackAdapter(FeedBackActivity.this, typeNames);

                        // Three columns per row. getTypeSpanSize lets long type names take a whole
                        // row.
                        GridLayoutManager typeLayoutManager = new GridLayoutManager(FeedBackActivity.this, 3);
                        typeLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return getTypeSpanSize(position, typeNames);
                            }
                        });

                        rvFeedbackFout.setLayoutManager(typeLayoutManager);
                        rvFeedbackFout.setAdapter(typeAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 防止emoji表情包
     */
    InputFilter inputFilter = new InputFilter() {

        // Matches the surrogate-pair ranges for the listed high surrogates and the range from
        // U+2600 to U+27FF. Case flags have no effect on these characters.
        Pattern pattern = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        // Checks only the inserted chunk. Returning "" drops the whole chunk, so pasting text with
        // one emoji rejects all of it, and returning null keeps the insertion unchanged.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(source);
            if (matcher.find()) {
                ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_expression);
                return "";
            }
            return null;
        }
    };

    /**
     * Inflates the chooser popup and wires the back, counter, submit, finish, album, cancel and
     * camera handlers. It runs after initView, so every view it touches already exists.
     */
    private void initClick() {
        popupView = LayoutInflater.from(this).inflate(R.layout.pop_window_photo, null, false);
        popWindowTextOpen = (TextView) popupView.findViewById(R.id.pop_window_text_open);
        popWindowTextPhoto = (TextView) popupView.findViewById(R.id.pop_window_text_photo);
        popWindowTextCancel = (TextView) popupView.findViewById(R.id.pop_window_text_cancel);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        /**
         * 意见反馈问题描述信息长度
         */
        etFeedback.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The gray span begins after the digits of the count. Example: length 42 gives
                // "42/500", the length > 9 branch colors positions 2 to 6, and that is "/500".
                // Lengths under 10 use position 1 and lengths of 100 to 999 use position 3.
                int length = s.length();
                String num = s.length() + "/500";
                SpannableString styledText = new SpannableString(num);
                if (length < 5) {
                    styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 1, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tvFeedbackNum.setText(styledText);
                } else if (length > 99) {
                    styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 3, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tvFeedbackNum.setText(styledText);
                } else if (length > 9) {
                    styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 2, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tvFeedbackNum.setText(styledText);
                } else if (length >= 5 && length <= 9) {
                    styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 1, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tvFeedbackNum.setText(styledText);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /**
         * 提交反馈按钮
         */
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures contact, device info and content at tap time, before the asynchronous
                // token refresh. Both callback branches read most of these fields again.
                readForm();
                UnicomAccount.getInstance().refreshToken(new UnicomAccount.RefreshTokenCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        // On a successful refresh, the user name comes from the logged-in user
                        // info. On any other code, the else branch uses the contact instead.
                        if (code == 200) {
                            SharedPreferences sp = FeedBackActivity.this.getSharedPreferences("isName", FeedBackActivity.MODE_PRIVATE);
                            typeName = sp.getString("setName", "");
                            UserInfo userInfo = UnicomAccount.getInstance().getUserInfo();

                            userName = userInfo.getUserName();
                            contact = etFeedbackPhone.getText().toString();
                            model = NetworkHelper.getModel();
                            osVersion = NetworkHelper.getOsVersion();
                            connected = NetworkHelper.getConnectionType(FeedBackActivity.this);
                            feedbackContent = etFeedback.getText().toString();
                            //判断手机号码的有效性
                            if (typeName.equals("")) {
                                // Checks run in a fixed order and only the first failure shows a
                                // toast. Example: an empty type and empty content only report the
                                // type.
                                ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_type);
                            } else if (feedbackContent.equals("")) {
                                ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_content);
                            } else if (contact.equals("")) {
                                ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_mode);
                            } else if (feedbackContent.length() < 5) {
                                ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_problem);
                            } else {
                                boolean email = isEmail(contact);
                                //判断联系方式的有效性
                                if (isMobileNO(contact) || email) {
                                    // Without images, submission goes through submitWithoutImages with
                                    // an empty picUrls array.
                                    if (recyclerarr.size() == 1) {
                                        submitWithoutImages();
                                    }
                                } else {
                                    ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_correct);
                                }
                            }
                            // With any image present, submission goes through submitWithImages.
                            // That method re-reads the type and runs the checks again before
                            // posting.
                            if (recyclerarr.size() > 1) {
                                submitWithImages();
                            }

                        } else {
                            SharedPreferences sp = FeedBackActivity.this.getSharedPreferences("isName", FeedBackActivity.MODE_PRIVATE);
                            typeName = sp.getString("setName", "");
                            // userName takes the contact read by readForm at click time.
                            // This happens before contact is re-read on the next line, so the two
                            // values come from separate reads.
                            userName = contact;
                            contact = etFeedbackPhone.getText().toString();
                            model = NetworkHelper.getModel();
                            osVersion = NetworkHelper.getOsVersion();
                            connected = NetworkHelper.getConnectionType(FeedBackActivity.this);
                            feedbackContent = etFeedback.getText().toString();
                            //判断手机号码的有效性
                            if (typeName.equals("")) {
                                ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_type);
                            } else if (feedbackContent.equals("")) {
                                ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_content);
                            } else if (contact.equals("")) {
                                ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_mode);
                            } else if (feedbackContent.length() < 5) {
                                ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_problem);
                            } else {
                                boolean email = isEmail(contact);
                                //判断联系方式的有效性
                                if (isMobileNO(contact) || email) {
                                    if (recyclerarr.size() == 1) {
                                        submitWithoutImages();
                                    }
                                } else {
                                    ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_correct);
                                }
                            }
                            if (recyclerarr.size() > 1) {
                                submitWithImages();
                            }
                        }
                    }
                });
            }
        });

        /**
         * 用户反馈成功页面
         */

        imFeedbackFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /**
         *添加截图信息
         */
        //这是选择图片从本地
        popWindowTextPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedBackActivity.this, AlbumActivity.class);
                intent.putExtra("ARG_MODE", 0);
                // The album returns with request code INTENT_CODE (200) and the camera with 100,
                // and onActivityResult routes on these codes. At most 8 images in all: the list
                // holds the picked ones plus the add tile.
                intent.putExtra("ARG_MAX_COUNT", 9 - recyclerarr.size());
                startActivityForResult(intent, INTENT_CODE);

                pop.dismiss();
            }
        });
        //popWindowTextCancel取消按钮
        popWindowTextCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
            }
        });
        //popWindowTextOpen打开相机
        popWindowTextOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否是24及以上的系统版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //申请相机权限
                    if (ContextCompat.checkSelfPermission(FeedBackActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(FeedBackActivity.this, new String[]{Manifest.permission.CAMERA}, 1);

                    } else {
                        //调用系统相机
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // ACTION_IMAGE_CAPTURE without an output URI returns a small thumbnail
                        // Bitmap in the result extras under "data", and onActivityResult reads it
                        // from there.
                        startActivityForResult(intentCamera, 100);
                        pop.dismiss();
                    }

                } else {

                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intentCamera, 100);
                    pop.dismiss();
                }
            }
        });


    }

    /**
     * 读取联系方式、设备信息和反馈内容
     */
    private void readForm() {
        // Stores the current form values and device info in fields that the submit helpers read
        // later. It has to run before any submit helper, or those would see stale or null values.
        contact = etFeedbackPhone.getText().toString();
        model = NetworkHelper.getModel();
        osVersion = NetworkHelper.getOsVersion();
        connected = NetworkHelper.getConnectionType(this);
        feedbackContent = etFeedback.getText().toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album branch. Example of a first pick of three with the list [placeholder]: the removal
        // at 0 leaves [] and the three images follow, then a new placeholder gives [a, b, c,
        // placeholder]. A later pick of two removes that placeholder, appends d and e, then
        // re-adds it.
        if (requestCode == INTENT_CODE && resultCode == Activity.RESULT_OK) {
            if (!isAdd) {
                recyclerarr.remove(0);
                isAdd = true;
            }
            // From the second album result on, the list ends with the placeholder, alone when every
            // image was deleted. It is taken off here so new images append after the earlier ones,
            // and re-added below.
            if (recyclerarr.size() > 0) {
                recyclerarr.remove(recyclerarr.size() - 1);
            }
            // Reads the picked images from "ARG_DATA" and appends them in the order received.
            ArrayList<ImageBean> firstdata = (ArrayList<ImageBean>) data.getSerializableExtra("ARG_DATA");
            for (ImageBean imageBean : firstdata) {
                recyclerarr.add(imageBean);
            }
            // Trailing images past the eighth are dropped, so the placeholder is always appended.
            while (recyclerarr.size() > 8) {
                recyclerarr.remove(recyclerarr.size() - 1);
            }

            if (recyclerarr.size() <= 8) {
                // isFirst and isNumber are set by onPhotoClick when an image is removed. Element 0
                // is a picked image here, so both branches only re-add the placeholder.
                if (!isFirst) {
                    FeedbackImageBean bean = new FeedbackImageBean();
                    bean.setIndex(1);
                    recyclerarr.add(recyclerarr.size(), bean);
                } else {
                    if (isNumber) {
                        isNumber = false;
                    }
                    FeedbackImageBean bean = new FeedbackImageBean();
                    bean.setIndex(1);
                    recyclerarr.add(recyclerarr.size(), bean);
                }
            }
            albumAdp.notifyDataSetChanged();
            rvFeedbackview.setVisibility(View.VISIBLE);
        } else if (requestCode == 100) {

            if (data == null) {
                return;
            } else {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    index++;

                    //调用这个方法将bitmap保存到本地
                    File file = saveBitmapFile(photo, getFilesDir() + File.separator + "" + index + "image_test.png");
                    image_path = file.getPath();

                    ImageBean bean = new ImageBean();
                    bean.setImage_path(image_path);
                    recyclerarr.add(bean);
                    corp(Uri.fromFile(file));
                    albumAdp.notifyDataSetChanged();
                    rvFeedbackview.setVisibility(View.VISIBLE);
                    // Example of a first shot with the list [placeholder]: adding x gives
                    // [placeholder, x], and removing index 0 leaves [x]. A placeholder is then
                    // appended. On later shots, [x, placeholder] plus y has the old placeholder at
                    // size minus 2, so removing it and appending a new one gives [x, y,
                    // placeholder].
                    if (!isAdd) {
                        recyclerarr.remove(0);
                        isAdd = true;
                    }
                    if (recyclerarr.size() >= 2) {
                        recyclerarr.remove(recyclerarr.size() - 2);
                    }
                    FeedbackImageBean b = new FeedbackImageBean();
                    b.setIndex(1);

                    recyclerarr.add(recyclerarr.size(), b);
                }
            }
        }
    }

    /**
     * 调用系统裁剪功能
     */

    private Intent corp(Uri uri) {
        // Builds a crop request for the given file URI asking for a 250 by 250 JPEG returned in
        // the result data. The intent is only built and returned, never started here.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("corp", true);
        intent.setDataAndType(uri, "image/*");
        int size = 250;
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectX", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("return-data", true);
        return intent;
    }


    /**
     * 将bitmap保存成文件
     */
    public static File saveBitmapFile(Bitmap bitmap, String path) {
        // Writes the bitmap as JPEG at quality 100 whatever the file name says. On IOException the
        // trace is printed and the same File object is still returned, so the caller gets a path
        // even if the write failed.
        File file = new File(path);//将要保存图片的路径
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Cuts a region starting a third of the way across at the top. Example: 300 by 200 gives wh
     * 200, x 100, width 100 and height (int)(100 / 1.2) = 83. Its right edge at 200 stays inside
     * the 300-pixel width.
     */
    private Bitmap cropBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int wh = w > h ? h : w;
        // 下面这句是关键
        return Bitmap.createBitmap(bitmap, w / 3, 0, wh / 2, (int) ((wh / 2) / 1.2), null, false);
    }

    /**
     * A name longer than six characters spans all three columns and sits on its own row. Example:
     * a seven-character name returns 3, while a six-character one returns 1 and shares a row.
     */
    private int getTypeSpanSize(int position, ArrayList typeNames) {
        if (typeNames.get(position).toString().length() > 6) {
            return 3;
        }
        return 1;
    }

    /**
     * 邮箱验证规则
     */
    public boolean isEmail(String email) {
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 手机号码验证规则
     */
    public boolean isMobileNO(String mobiles) {
        // Eleven digits with prefix 13x, 17x, 18x or 15x except 154, then eight more digits.
        // Example: "13812345678" matches, while "15412345678" and "14012345678" fail.
        String telRegex = "^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$";
        return Pattern.compile(telRegex).matcher(mobiles).matches();
    }

    /**
     * 点击提交按钮试图界面
     */
    private void submitWithoutImages() {
        // The request is built before validation, with an empty picUrls array. The type is re-read
        // from preferences, so a type chosen after the tap still counts.
        SharedPreferences sp = FeedBackActivity.this.getSharedPreferences("isName", FeedBackActivity.MODE_PRIVATE);
        typeName = sp.getString("setName", "");
        JSONObject param = new JSONObject();
        try {
            JSONArray picArr = new JSONArray();
            param.put("clientType", "3");
            param.put("contact", contact);
            param.put("feedbackContent", feedbackContent);
            param.put("feedbackName", typeName);
            param.put("intEnv", connected);
            param.put("sysVersion", osVersion);
            param.put("model", model);
            param.put("picUrls", picArr);
            param.put("userName", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (typeName.equals("")) {
            ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_type);
        } else if (feedbackContent.equals("")) {
            ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_content);
        } else if (contact.equals("")) {
            ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_mode);
        } else if (feedbackContent.length() < 5) {
            ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_problem);
        } else {
            boolean email = isEmail(contact);
            if (isMobileNO(contact) || email) {
                // The submit button is made unclickable while the request runs, blocking repeat
                // taps. It is re-enabled only on failure, since success hides the form.
                dialogUtils = new LoadingDialog(this, R.style.CustomDialog);
                dialogUtils.show();
                tvCommit.setClickable(false);
                UnicomAccount.getInstance().feedbackAdd(param, new UnicomAccount.FeedBeakAddCallback() {
                    @Override
                    public void onResult(int code, String msg, JSONObject result) {
                        // Success hides the form and back button and shows the success panel,
                        // whose finish button closes the activity. Failure shows the server
                        // message and logs the code with it.
                        if (code == 200) {
                            dialogUtils.dismiss();
                            imFeedbackFinish.setVisibility(View.VISIBLE);
                            llFeedbackSuccess.setVisibility(View.VISIBLE);
                            llFeedback.setVisibility(View.GONE);
                            ivBack.setVisibility(View.GONE);
                        } else {
                            tvCommit.setClickable(true);
                            dialogUtils.dismiss();
                            ToastUtils.showMessage(FeedBackActivity.this, msg);
                            LogUtils.d(LogTags.TAG, code + msg);
                        }
                    }
                });
            } else {
                ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_correct);
            }

        }

    }


    /**
     * 调用反馈意见提交接口
     */
    private void submitWithImages() {
        // Validates with early returns and shows the loading dialog only when every check passes.
        // It uploads the image files, then posts the form with the returned picture addresses.
        SharedPreferences sp = FeedBackActivity.this.getSharedPreferences("isName", FeedBackActivity.MODE_PRIVATE);
        typeName = sp.getString("setName", "");
        //判断手机号码的有效性
        if (typeName.equals("")) {
            ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_type);
            return;
        } else if (feedbackContent.equals("")) {
            ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_content);
            return;
        } else if (contact.equals("")) {
            ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_mode);
            return;
        } else if (feedbackContent.length() < 5) {
            ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_problem);
            return;
        } else {
            boolean email = isEmail(contact);
            if (isMobileNO(contact) || email) {
                dialogUtils = new LoadingDialog(this, R.style.CustomDialog);
                dialogUtils.show();
            } else {
                ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_correct);
                return;
            }
        }
        /**
         * 上传图片
         */
        ArrayList al = new ArrayList();
        // Stops one entry short of the end to skip the trailing placeholder. Example: [a, b,
        // placeholder] yields two paths. A null path becomes the text "null" through string
        // concatenation.
        for (int i = 0; i < recyclerarr.size() - 1; i++) {
            String image_paths = recyclerarr.get(i).getImage_path();
            al.add("" + image_paths);
        }
        for (int i = 0; i < al.size(); i++) {

        }
        UnicomAccount.getInstance().uploadPic(al, new UnicomAccount.UpLoadPicCallback() {
            @Override
            public void onResult(int code, String[] pics) {
                if (code == 200) {
                    JSONObject param = new JSONObject();
                    try {
                        JSONArray picArr = new JSONArray();
                        // Strips every backslash from each returned address, so an escaped "a\/b"
                        // becomes "a/b".
                        for (int i = 0; i < pics.length; i++) {
                            String str = pics[i].replace("\\", "");
                            picArr.put(str);

                        }
                        param.put("clientType", "3");
                        param.put("contact", contact);
                        param.put("feedbackContent", feedbackContent);
                        param.put("feedbackName", typeName);
                        param.put("intEnv", connected);
                        param.put("model", model);
                        param.put("sysVersion", osVersion);
                        param.put("picUrls", picArr);
                        param.put("userName", userName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Type and form are checked again after the upload. If a check fails here, a
                    // toast shows and feedbackAdd is not called.
                    SharedPreferences sp = FeedBackActivity.this.getSharedPreferences("isName", FeedBackActivity.MODE_PRIVATE);
                    typeName = sp.getString("setName", "");
                    //判断手机号码的有效性
                    if (typeName.equals("")) {
                        ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_type);
                    } else if (feedbackContent.equals("")) {
                        ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_content);
                    } else if (contact.equals("")) {
                        ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_mode);
                    } else if (feedbackContent.length() < 5) {
                        ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_problem);
                    } else {
                        boolean email = isEmail(contact);
                        if (isMobileNO(contact) || email) {
                            UnicomAccount.getInstance().feedbackAdd(param, new UnicomAccount.FeedBeakAddCallback() {
                                @Override
                                public void onResult(int code, String msg, JSONObject result) {
                                    if (code == 200) {
                                        imFeedbackFinish.setVisibility(View.VISIBLE);
                                        llFeedbackSuccess.setVisibility(View.VISIBLE);
                                        llFeedback.setVisibility(View.GONE);
                                        ivBack.setVisibility(View.GONE);
                                        // This dismisses the loading dialog created in the
                                        // matching validation branch of submitWithImages.
                                        dialogUtils.dismiss();

                                    } else {
                                        LogUtils.d(LogTags.TAG, code + msg);
                                        ToastUtils.showMessage(FeedBackActivity.this, msg);
                                        dialogUtils.dismiss();

                                    }
                                }

                            });


                        } else {
                            ToastUtils.showToast(FeedBackActivity.this, R.string.unicom_account_correct);

                        }

                    }
                } else {
                    dialogUtils.dismiss();
                }
            }
        });
    }

    /**
     * ToastUtils.cancelToast is called before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        ToastUtils.cancelToast();
        super.onDestroy();
    }

}
