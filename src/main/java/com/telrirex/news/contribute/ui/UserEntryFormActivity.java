/*
 * Loads a contribution form described by the server, builds input widgets for it, checks the
 * user's answers, and uploads them. onCreate binds the views and calls downLoadUserEntryForm. That
 * fetches an EntryForm from the "url" intent extra, stores it in mFormdata and passes it to
 * setFormData, which inflates one row per Content into six containers according to the section
 * type. Picks, radio checks and option taps are kept in shared fields such as mPhotoList, mGender,
 * mOptionList and mVideoCapturPath. When Done is tapped, collectFormData reads the rows back in
 * the same order, writes each Content.value, and starts PostEntryFormData. That task posts the
 * whole form as zipped JSON to the same URL and closes the screen on success.
 */
package com.telrirex.news.contribute.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.telrirex.news.R;
import com.telrirex.news.common.ui.BaseActivity;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.MultipartUtility;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.contribute.ContributeConnectionManager;
import com.telrirex.news.contribute.dto.Content;
import com.telrirex.news.contribute.dto.EntryForm;
import com.telrirex.news.contribute.dto.FormUploadResponse;
import com.telrirex.news.contribute.ui.adapter.ContributePhotoAdapter;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Displays User entry form fields
 */

public class UserEntryFormActivity extends BaseActivity implements Constants.EditTextType,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Request codes that onActivityResult uses to tell which picker returned. Photo and video
     * requests use separate codes so their results go to different fields.
     */
    private static final int PICK_FROM_CAMERA = 100;
    private static final int PICK_FROM_GALLERY = 101;
    private static final int VIDEO_FROM_CAMERA = 201;
    private static final int VIDEO_FROM_GALLERY = 202;
    /**
     * Form model from the server, set only when the download succeeds. collectFormData writes the
     * answers into it, and the upload task serialises it, so Done must not run before it is set.
     */
    private EntryForm mFormdata;
    private RecyclerView mRecyclerView;
    private TextView mPhotoSizeTv;
    private Uri mImageCaptureUri;
    private Uri mVideoCaptureUri;
    /**
     * Paths of the chosen photos in the order they were added. The Nth photo content in the form
     * takes the Nth entry. The photo adapter is given this same list, so changes here must be
     * followed by a notify call on the adapter.
     */
    private List<String> mPhotoList = new ArrayList<>();
    /**
     * Text of the last checked radio button. Every radio group calls the same listener, so all
     * type two contents share this one value.
     */
    private String mGender;
    private String mDropDownValue = "";
    /**
     * Titles of the ticked option rows. All type four contents are filled from this single list.
     */
    private ArrayList<String> mOptionList = new ArrayList<>();
    private String mImageCapturePath;
    private String mVideoCapturPath;
    private LinearLayout mTypeFiveContainer;
    private LinearLayout mTypeSixContainer;
    private TextView mVideoSizeTv;
    private ImageView mVideo;
    private ImageView mVideoPlayIcon;
    private ImageButton mRemoveVideo;
    private VideoView mVideoView;
    private LinearLayout mTypeOneContainer;
    private LinearLayout mTypeTwoContainer;
    private LinearLayout mTypeThreeContainer;
    private LinearLayout mTypeFourContainer;
    private ProgressBar mProgressBar;

    /**
     * initView must run before downLoadUserEntryForm, because the network callbacks use
     * mProgressBar and the containers it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_entry_form);
        Utility.setLollipopStatusBar(this, R.color.color_primary_dark);
        initView();
        downLoadUserEntryForm();
    }

    /**
     * Looks up the six section containers by id, so setFormData can add rows under each type. It
     * also sets the toolbar title from the "title" intent extra and attaches the Done listener.
     */
    private void initView() {
        mTypeOneContainer = (LinearLayout) findViewById(R.id.type_one_container);
        mTypeTwoContainer = (LinearLayout) findViewById(R.id.type_two_container);
        mTypeThreeContainer = (LinearLayout) findViewById(R.id.type_three_container);
        mTypeFourContainer = (LinearLayout) findViewById(R.id.type_four_container);
        mTypeFiveContainer = (LinearLayout) findViewById(R.id.type_five_container);
        mTypeSixContainer = (LinearLayout) findViewById(R.id.type_six_container);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        Utility.setToolbarColor(toolBar);
        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getIntent().getStringExtra("title"));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        findViewById(R.id.done_view).setOnClickListener(this);
    }

    /**
     * With no network it only shows an alert, and no request is made. Otherwise the Done button is
     * shown only after a successful load, so collectFormData never runs while mFormdata is still
     * null.
     */
    private void downLoadUserEntryForm() {
        String url = getIntent().getStringExtra("url");
        final Button doneButton =(Button) findViewById(R.id.done_view);
        if(!Network.isAvailable(this)){
            Utility.showNoNetworkAlert(this);
        }
        else{
        ContributeConnectionManager.downloadFormItem(this, url, new Response.Listener<EntryForm>() {
            @Override
            public void onResponse(EntryForm response) {
                // The isFinishing check stops a late response from touching views after the user
                // has left the screen.
                if (!isFinishing()) {
                    mProgressBar.setVisibility(View.GONE);
                    mFormdata = response;
                    setFormData(response);
                    doneButton.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    mProgressBar.setVisibility(View.GONE);
                    doneButton.setVisibility(View.GONE);
                    Utility.showToast(UserEntryFormActivity.this,getString(R.string.loading_error));
                }
            }
        });}
    }

    /**
     * Walks every section, and every Content in it, in server order, and adds one inflated row per
     * Content to the container for the section type. collectFormData later relies on this order to
     * match rows back to contents by index.
     */
    private void setFormData(EntryForm response) {

        LayoutInflater inflater = LayoutInflater.from(UserEntryFormActivity.this);

        // The type switch sits inside the content loop, so each Content in a section goes through
        // the same case.
        for (EntryForm.FormData formData : response.formData) {
            for (Content content : formData.content) {

                switch (formData.type) {

                    case Constants.FormType.TYPE_ONE:
                        View view = inflater.inflate(R.layout.user_entry_form_type_one_item, mTypeOneContainer, false);
                        EditText editText = (EditText) view.findViewById(R.id.title_edit_text);
                        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
                        // Required fields get a trailing asterisk. A required "Name" is shown as
                        // "Name*".
                        titleTv.setText(content.required ? content.title + "*" : content.title);
                        editText.setHint(content.placeHolder);
                        // Only "text", "number" and "email" set an input type and length limit.
                        // Any other inputType string keeps the layout's defaults.
                        switch (content.inputType) {
                            case "text":
                                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(content.maxLength)});
                                break;

                            case "number":
                                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(content.maxLength)});
                                break;
                            case "email":
                                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(content.maxLength)});
                                break;
                        }
                        mTypeOneContainer.addView(view);
                        break;

                    case Constants.FormType.TYPE_TWO:
                        View viewTypeTwo = inflater.inflate(R.layout.user_entry_form_type_two_item, mTypeTwoContainer, false);
                        RadioButton maleRadioBtn = (RadioButton) viewTypeTwo.findViewById(R.id.radio_male);
                        RadioButton femaleRadioBtn = (RadioButton) viewTypeTwo.findViewById(R.id.radio_female);
                        TextView titleTypeTwoTv = (TextView) viewTypeTwo.findViewById(R.id.title_tv);
                        if (content.required)
                            titleTypeTwoTv.setText(content.title + "*");
                        else
                            titleTypeTwoTv.setText(content.title);
                        // The first two entries of values label the two radio buttons, so a type
                        // two content needs at least two values.
                        maleRadioBtn.setText(content.values.get(0));
                        femaleRadioBtn.setText(content.values.get(1));
                        RadioGroup radioGroup = (RadioGroup) viewTypeTwo.findViewById(R.id.radio_group);
                        radioGroup.setOnCheckedChangeListener(this);
                        mTypeTwoContainer.addView(viewTypeTwo);
                        break;

                    case Constants.FormType.TYPE_THREE:
                        View viewTypeThree = inflater.inflate(R.layout.user_entry_form_type_three_item, mTypeThreeContainer, false);
                        TextView titleTypeThreeTv = (TextView) viewTypeThree.findViewById(R.id.title_tv);
                        titleTypeThreeTv.setText(content.title);
                        // This is the Content's own list, so the prompt inserted below also goes
                        // into mFormdata.
                        List<String> dropDownItemList = content.values;
                        // The prompt goes in at index 0 only when there are real choices. With
                        // values ["A","B"] the spinner shows [prompt, "A", "B"] and starts on the
                        // prompt. collectFormData treats any selection containing the
                        // please_choose text as "not chosen".
                        if (dropDownItemList.size() > 0) {
                            dropDownItemList.add(0, getString(R.string.please_choose) + " " + content.title);
                        }
                        Spinner spinner = (Spinner) viewTypeThree.findViewById(R.id.drop_down);
                        setDropDownList(spinner, dropDownItemList);
                        mTypeThreeContainer.addView(viewTypeThree);
                        break;

                    case Constants.FormType.TYPE_FOUR:
                        View headerView = inflater.inflate(R.layout.entry_form_option_header, mTypeFourContainer, false);
                        // The header is found on the activity layout, not inside the inflated row,
                        // so every type four content adds its title to that one shared header
                        // container.
                        LinearLayout headerContainer = (LinearLayout) findViewById(R.id.type_four_title_container);
                        TextView titleTypeFourTv = (TextView) headerView.findViewById(R.id.title_tv);
                        titleTypeFourTv.setText(content.title);
                        headerContainer.addView(headerView);
                        List<String> optionItemList = content.values;
                        for (String option : optionItemList) {
                            View viewTypeFour = inflater.inflate(R.layout.user_entry_form_type_four_item, mTypeFourContainer, false);
                            viewTypeFour.findViewById(R.id.option_item_container).setOnClickListener(this);
                            TextView optionTv = (TextView) viewTypeFour.findViewById(R.id.option_title_tv);
                            optionTv.setText(option);
                            // Each option row is tagged with its label. The click handler reads
                            // the label from the row's TextView when it updates mOptionList.
                            viewTypeFour.setTag(option);
                            mTypeFourContainer.addView(viewTypeFour);
                        }
                        break;

                    case Constants.FormType.TYPE_FIVE:
                        // Only one photo strip is built, on the first type five content. Later
                        // photo contents in the same section add no view, and the strip's slot
                        // count is the size of that section.
                        if (mRecyclerView == null) {
                            View viewTypeFive = inflater.inflate(R.layout.user_entry_form_type_five_item, mTypeFiveContainer, false);
                            mPhotoSizeTv = (TextView) viewTypeFive.findViewById(R.id.header_tv);
                            // Shows the limit from maxLength as megabytes, for example "(max 5
                            // MB)". collectFormData applies the same number to the file size.
                            mPhotoSizeTv.setText("(max " + content.maxLength + " " + "MB" + ")");
                            mRecyclerView = (RecyclerView) viewTypeFive.findViewById(R.id.contributed_photo_rv);
                            mTypeFiveContainer.addView(viewTypeFive);
                            setAdapter(formData.content.size());
                        }
                        break;

                    case Constants.FormType.TYPE_SIX:
                        // Each type six content rebinds the video fields, so the last video row
                        // inflated is the one the pickers and collectFormData work with.
                        View viewTypeSix = inflater.inflate(R.layout.user_entry_form_type_six_item, mTypeSixContainer, false);
                        mVideo = (ImageView) viewTypeSix.findViewById(R.id.video);
                        mVideoView = (VideoView) viewTypeSix.findViewById(R.id.video_preview);
                        mVideoSizeTv = (TextView) viewTypeSix.findViewById(R.id.header_tv);
                        mVideoPlayIcon = (ImageView) viewTypeSix.findViewById(R.id.video_play_icon);
                        mRemoveVideo = (ImageButton) viewTypeSix.findViewById(R.id.remove_video);
                        mVideo.setOnClickListener(this);
                        mVideoSizeTv.setText("(max " + content.maxLength + " " + "MB" + ")");
                        mTypeSixContainer.addView(viewTypeSix);
                        break;
                }
            }
        }
        NestedScrollView scrollView =(NestedScrollView) findViewById(R.id.scroll_view);
        // Moves the scroll view back to the top after the rows are added, so the form opens at its
        // first field.
        scrollView.pageScroll(View.FOCUS_UP);
        findViewById(R.id.done_view).setVisibility(View.VISIBLE);
    }

    private void setDropDownList(final Spinner spinner, List<String> dropDownItems) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(UserEntryFormActivity.this,
                android.R.layout.simple_spinner_dropdown_item, dropDownItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Keeps mDropDownValue up to date on selection. collectFormData still reads each spinner
        // directly and overwrites this field.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mDropDownValue = (String) spinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * One handler serves Done, the photo add and remove buttons, option rows, and the video picker
     * and remove button, switching on view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.done_view:
                collectFormData();
                break;

            case R.id.remove_photo:
                // The remove button carries its list position as an Integer tag. Removing that
                // index from mPhotoList and notifying the same position keeps the strip in step
                // with the list.
                int position = (Integer) v.getTag();
                mPhotoList.remove(position);
                mRecyclerView.getAdapter().notifyItemRemoved(position);
                break;

            case R.id.add_photo:
                capturePhoto();
                break;

            case R.id.option_item_container:
                CheckBox optionCheckBox = (CheckBox) v.findViewById(R.id.option_check_box);
                TextView optionTitleTv = (TextView) v.findViewById(R.id.option_title_tv);
                // Tapping anywhere on the row flips the checkbox, then adds the label to
                // mOptionList or removes it, to match the new state.
                optionCheckBox.setChecked(!optionCheckBox.isChecked());
                if (optionCheckBox.isChecked()) {
                    mOptionList.add(optionTitleTv.getText().toString());
                } else if (mOptionList.contains(optionTitleTv.getText().toString())) {
                    mOptionList.remove(optionTitleTv.getText().toString());
                }
                break;

            case R.id.video:
                captureVideo();
                break;

            case R.id.remove_video:
                addNewVideo();
                break;
        }
    }

    /**
     * Puts the video row back to its empty state and clears both the URI and the path. The
     * required check uses the URI and the encoding step uses the path, so both must be cleared.
     */
    private void addNewVideo() {
        mVideo.setOnClickListener(this);
        mVideo.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.GONE);
        mRemoveVideo.setVisibility(View.GONE);
        mVideoCaptureUri = null;
        mVideoCapturPath = null;
    }

    /**
     * Dialog choice 0 opens the camera and choice 1 opens a gallery chooser. Both results come
     * back in onActivityResult under their request codes.
     */
    private void capturePhoto() {

        String items[] = {"Take from camera", "Select from gallery"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Photo");

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // The camera writes to this timestamped file in external storage. The URI
                        // is kept in a field because many camera apps return no data URI, and
                        // onActivityResult then falls back to this field.
                        mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "contribute_upload_" + System.currentTimeMillis() + ".jpg"));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                        try {
                            startActivityForResult(intent, PICK_FROM_CAMERA);
                        } catch (ActivityNotFoundException e) {

                            // If no camera app exists, the exception is only logged and nothing
                            // else happens.
                            e.printStackTrace();
                        }

                        break;
                    case 1:
                        Intent galleryIntent = new Intent();
                        galleryIntent.setType("image/*");
                        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(galleryIntent,
                                "Complete action using"), PICK_FROM_GALLERY);
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void captureVideo() {

        String items[] = {"Take from camera", "Select from gallery"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Photo");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // Video capture uses the same approach, with a timestamped .mp4 target
                        // kept in mVideoCaptureUri for the case where no data URI is returned.
                        mVideoCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "contribute_upload_" + System.currentTimeMillis() + ".mp4"));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mVideoCaptureUri);
                        try {
                            intent.putExtra("return-data", true);
                            startActivityForResult(intent, VIDEO_FROM_CAMERA);
                        } catch (ActivityNotFoundException e) {

                            e.printStackTrace();
                        }

                        break;
                    case 1:
                        Intent galleryIntent = new Intent();
                        galleryIntent.setType("video/*");
                        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(galleryIntent,
                                "Complete action using"), VIDEO_FROM_GALLERY);
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled pick leaves the lists and the video state as they
        // were.
        if (resultCode == RESULT_OK) {
            String targetPath;
            switch (requestCode) {

                case PICK_FROM_CAMERA:
                    // A data URI from the result, if present, takes priority over the pre-set
                    // capture file.
                    if (data != null && data.getData() != null) {
                        mImageCaptureUri = data.getData();
                    }
                    // Utility.getPath resolves the URI to a file path. When it returns null, the
                    // URI's own path is used instead, which works for file URIs such as the camera
                    // target.
                    targetPath = Utility.getPath(UserEntryFormActivity.this, mImageCaptureUri);
                    if (targetPath == null) {
                        targetPath = mImageCaptureUri.getPath();
                    }
                    // Files that cannot be read as images are refused with a toast, so only
                    // decodable pictures reach mPhotoList.
                    if(isInvalidFileType(targetPath))
                        Toast.makeText(this,R.string.invalid_file_type,Toast.LENGTH_LONG).show();
                    else
                    {
                        mPhotoList.add(targetPath);
                        // The null check covers forms that have no photo section, where the strip
                        // was never built.
                        if (mRecyclerView != null)
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                    break;
                case PICK_FROM_GALLERY:
                    if (data != null && data.getData() != null) {
                        mImageCaptureUri = data.getData();
                    }
                     targetPath = Utility.getPath(UserEntryFormActivity.this, mImageCaptureUri);
                    if (targetPath == null) {
                        targetPath = mImageCaptureUri.getPath();
                    }
                    if(isInvalidFileType(targetPath))
                        Toast.makeText(this,R.string.invalid_file_type,Toast.LENGTH_LONG).show();
                    else
                    {
                        mPhotoList.add(targetPath);
                        if (mRecyclerView != null)
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                    break;

                case VIDEO_FROM_CAMERA:
                    // Once a video is chosen, the picker icon is hidden and its listener is
                    // removed, so no second video can be picked until remove_video calls
                    // addNewVideo.
                    mVideo.setOnClickListener(null);
                    mVideo.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);

                    if (data != null && data.getData() != null) {
                        mVideoCaptureUri = data.getData();
                    }
                    showVideo(mVideoCaptureUri);
                    break;

                case VIDEO_FROM_GALLERY:
                    mVideo.setOnClickListener(null);
                    mVideo.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);

                    if (data != null && data.getData() != null) {
                        mVideoCaptureUri = data.getData();
                    }
                    showVideo(mVideoCaptureUri);
                    break;

            }
        }
    }

    /**
     * Reads only the image header, because inJustDecodeBounds is set, so no pixels are loaded. A
     * missing file or a non-image leaves outWidth and outHeight at -1, so the check returns true,
     * meaning "invalid".
     */
    private boolean isInvalidFileType(String targetPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(targetPath, options);
        if(options.outHeight<=0 || options.outWidth<=0)
        return true;
        else
        return false;
    }

    /**
     * The path is resolved the same way as for photos and stored in mVideoCapturPath for encoding.
     * The size label changes from the limit to the file's actual size, and a small thumbnail is
     * set as the VideoView background as a preview.
     */
    private void showVideo(Uri videoUri) {
        if (videoUri == null) {
            showToast("Invalid File");
        } else {

            String path = Utility.getPath(this, videoUri);
            if (path == null) {
                path = videoUri.getPath();
            }
            mVideoCapturPath = path;
            File f = new File(path);
            long size = f.length();
            mVideoSizeTv.setText("(" + Utility.getFileSize(size) + ")");
            Bitmap thumb = ThumbnailUtils.
                    createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), thumb);
            mVideoView.setBackground(bitmapDrawable);
            mVideoPlayIcon.setVisibility(View.VISIBLE);
            mRemoveVideo.setVisibility(View.VISIBLE);
            mRemoveVideo.setOnClickListener(this);
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stores the label of the checked button rather than its id, so the value sent is whatever
        // text the form put in values[0] or values[1].
        switch (checkedId) {

            case R.id.radio_male:
                RadioButton maleRadioBtn = (RadioButton) group.findViewById(R.id.radio_male);
                mGender = maleRadioBtn.getText().toString();
                break;

            case R.id.radio_female:
                RadioButton femaleRadioBtn = (RadioButton) group.findViewById(R.id.radio_female);
                mGender = femaleRadioBtn.getText().toString();
                break;
        }
    }

    /**
     * Validates and fills every Content in the order setFormData built them, and stops at the
     * first failure with a toast. Contents already filled keep their new values after such an
     * early return. The upload starts only if every section passes and the device is online.
     */
    private void collectFormData() {

        ArrayList<String> typeOneTextList = new ArrayList<>();
        String text;

        // Collects every EditText that is a direct child of each type one row, in order. The Nth
        // text belongs to the Nth type one content across all sections.
        for (int i = 0; i < mTypeOneContainer.getChildCount(); i++) {

            LinearLayout linearLayout = (LinearLayout) mTypeOneContainer.getChildAt(i);

            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                if (linearLayout.getChildAt(j) instanceof EditText) {
                    EditText editText = (EditText) linearLayout.getChildAt(j);
                    text = editText.getText().toString();
                    typeOneTextList.add(text);
                }
            }
        }
        // These counters run across all sections, not per section, to match the rows added in
        // setFormData. Three type one contents in two sections use indexes 0, 1 and 2.
        int typeOneSize = 0;
        int typeThreeSize = 0;
        for (EntryForm.FormData formData : mFormdata.formData) {

            switch (formData.type) {

                case Constants.FormType.TYPE_ONE:
                    for (Content content : formData.content) {
                        if (typeOneTextList.get(typeOneSize).isEmpty() && content.required) {
                            showToast(" Please Enter " + content.title);
                            return;
                        }
                        content.value = typeOneTextList.get(typeOneSize);
                        typeOneSize++;
                    }
                    break;

                case Constants.FormType.TYPE_TWO:
                    for (Content content : formData.content) {
                        if (content.required && TextUtils.isEmpty(mGender)) {
                            showToast("Please Select " + content.title);
                            return;
                        }
                        // Every type two content gets the same mGender value, even an optional one
                        // left unset.
                        content.value = mGender;
                    }
                    break;

                case Constants.FormType.TYPE_THREE:
                    for (Content content : formData.content) {
                        // typeThreeSize runs across all type 3 sections, so the Nth type 3 content
                        // gets the Nth drop-down. A drop-down without values has no selection, and
                        // leaves it empty.
                        Spinner dropDown = (Spinner) mTypeThreeContainer.getChildAt(typeThreeSize++).findViewById(R.id.drop_down);
                        mDropDownValue = dropDown.getSelectedItem() == null ? "" : (String) dropDown.getSelectedItem();
                        if (content.required && mDropDownValue.contains(getString(R.string.please_choose))) {
                            showToast("Please " + getString(R.string.please_choose) + " " + content.title);
                            return;
                        } else if (mDropDownValue.contains(getString(R.string.please_choose)))
                            content.value = "";
                        else
                            content.value = mDropDownValue;
                    }
                    break;

                case Constants.FormType.TYPE_FOUR:
                    // Every type four content, required or not, is given the same value built from
                    // mOptionList.
                    for (Content content : formData.content) {
                        if (content.required && mOptionList.isEmpty()) {
                            showToast("Please Add " + content.title);
                            return;
                        }
                        content.value = "";
                        for (String options : mOptionList) {
                            if (mOptionList.size() > 1)
                                content.value = content.value + options + ",";
                            else
                                content.value = content.value + options;
                        }
                    }
                    break;

                case Constants.FormType.TYPE_FIVE:
                   String photoPath;
                    // Local counter for photos used so far. Content 0 takes mPhotoList[0], and so
                    // on. When there are fewer photos than contents, the extra contents see null,
                    // which fails the required check and is skipped otherwise.
                    int photoSize = 0;
                    for (Content content : formData.content) {
                        if (photoSize >= mPhotoList.size()) {
                            photoPath = null;
                        } else {
                            photoPath = mPhotoList.get(photoSize);
                        }
                        if (content.required && TextUtils.isEmpty(photoPath)) {
                            showToast(getString(R.string.please_add_photo_toast) + " " + formData.content.size() + " " + content.title + "s");
                            return;
                        } else {
                            if (!TextUtils.isEmpty(photoPath)) {
                                File f = new File(photoPath);
                                content.fileExtension=Utility.getMimeType(photoPath);
                                // The image is sent as Base64 text inside the JSON, and
                                // fileExtension is taken from the path.
                                content.value = encodeImage(photoPath);
                                photoSize++;
                                // The limit is maxLength megabytes in bytes. For maxLength 5 the
                                // limit is 5 × 1024 × 1024 = 5,242,880 bytes.
                                if (f.length() > content.maxLength * 1024 * 1024) {
                                    showToast(getString(R.string.max_photo_size_toast) + " " + content.maxLength + " MB");
                                    return;
                                }

                            }
                        }
                    }
                    break;

                case Constants.FormType.TYPE_SIX:
                    for (Content content : formData.content) {
                        // The required check looks at the URI while encoding uses the path. Both
                        // are set together by a pick and cleared together by addNewVideo.
                        if (content.required && mVideoCaptureUri == null) {
                            showToast(getString(R.string.please_add_video_toast) + " " + content.title);
                            return;
                        } else if (mVideoCapturPath != null) {
                            content.value = encodeVideo();
                            // encodeVideo returns null when reading the file fails. This is
                            // reported as an invalid file, and nothing is uploaded.
                            if (content.value == null) {
                                showToast("Invalid File");
                                return;
                            }
                            File f = new File(mVideoCapturPath);
                            content.fileExtension=Utility.getMimeType(mVideoCapturPath);
                            if (f.length() > content.maxLength * 1024 * 1024) {
                                showToast(getString(R.string.max_video_size_toast) + " " + content.maxLength + " MB");
                                return;
                            }
                        }
                    }
                    break;
            }
        }
        if (Utility.isInternetOn(this)) {
            mProgressBar.setVisibility(View.VISIBLE);
            uploadFormDatas();
        } else Utility.showToast(this,getString(R.string.no_internet_con));
    }

    /**
     * The upload runs in the background so the network call stays off the main thread.
     * mProgressBar was shown just before and is hidden in onPostExecute.
     */
    private void uploadFormDatas() {
        new PostEntryFormData().execute();
    }

    /**
     * Reads the whole video into memory in 3000-byte chunks and returns it as one Base64 string.
     * Base64.DEFAULT inserts line breaks into the output. An IOException gives null, which the
     * caller reports as an invalid file.
     */
    private String encodeVideo() {
        String encodedBase64 = null;
        File videoFile = new File(mVideoCapturPath);
        byte[] fileContent = new byte[3000];
        try {
            FileInputStream fin = new FileInputStream(videoFile);
            ByteArrayOutputStream videoBytes = new ByteArrayOutputStream();
            int read;

            // read returns -1 at end of file, which ends the loop. A read of 0 bytes writes
            // nothing and loops again.
            while ((read = fin.read(fileContent)) >= 0) {
                videoBytes.write(fileContent, 0, read);
            }
            fin.close();
            encodedBase64 = Base64.encodeToString(videoBytes.toByteArray(), Base64.DEFAULT);
        } catch (IOException ioe) {
        }
        return encodedBase64;
    }

    private void showToast(String msg) {
        Toast.makeText(UserEntryFormActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Lays the photo strip out horizontally. The adapter gets the shared mPhotoList and the number
     * of photo slots in the form, and the activity as its click listener for add and remove.
     */
    private void setAdapter(int totalPics) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(new ContributePhotoAdapter(mPhotoList, this, totalPics));
    }

    /**
     * Decodes the file to a Bitmap and re-encodes it as JPEG at quality 80 before Base64, so the
     * bytes sent are not the original file. Paths reaching here have passed isInvalidFileType.
     */
    private String encodeImage(String path) {
        File imagefile = new File(path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imagefile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bm = BitmapFactory.decodeStream(fis);
        try {
            if (fis != null) {
                fis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Runs the upload off the main thread and reports the server's answer on the main thread. It
     * uses mFormdata as filled by collectFormData, so it must only be started after validation
     * passes.
     */
    private class PostEntryFormData extends AsyncTask<String, Integer, FormUploadResponse> {


        public PostEntryFormData() {
        }

        @Override
        protected FormUploadResponse doInBackground(String... params) {
            String charset = "UTF-8";
            // The form is posted back to the same "url" extra it was downloaded from.
            String requestURL = getIntent().getStringExtra("url");
            MultipartUtility multipart = null;
            try {
                multipart = new MultipartUtility(requestURL, charset, UserEntryFormActivity.this);
            } catch (IOException e) {
                e.printStackTrace();
            }

                try {
                    // The whole form, including any Base64 media, is serialised to JSON with Gson,
                    // zipped, and sent as a single file part named "formdata". A failure here ends
                    // the task with null, which onPostExecute shows as an error alert.
                    multipart.addFilePart("formdata", writeToFile(new Gson().toJson(mFormdata)));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            FormUploadResponse response = null;
            try {
                 response = multipart.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(FormUploadResponse response) {
            super.onPostExecute(response);
            mProgressBar.setVisibility(View.GONE);
            // The screen closes only when the server reports success. A null response or success
            // false shows the loading error and keeps the user's input.
            if(response!=null && response.success){
                showToast(response.message);
                finish();
            }
            else {
                Utility.showAlertDialog(UserEntryFormActivity.this, getString(R.string.loading_error));
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
    /**
     * Writes the JSON into a single entry in a zip file in the app cache. The fixed file name
     * means each upload replaces the previous file. getBytes uses the platform default charset.
     */
    private File writeToFile(String formData) {

        File f = new File(getCacheDir(), "sampleData.zip");
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
            ZipEntry e = new ZipEntry("sampleData.txt");
            out.putNextEntry(e);

            byte[] data = formData.getBytes();
            out.write(data, 0, data.length);
            out.closeEntry();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        }
          long sizeInBytes = f.length();
         long sizeInKb = sizeInBytes/1024;
         // Logs the zip's location and its size in kilobytes (integer division by 1024, so 1500
         // bytes logs as 1) and in bytes.
         Utility.Log("file path is", f.getAbsolutePath()+" size is :"+sizeInKb+"bytes"+sizeInBytes);

        return f;
    }
}
