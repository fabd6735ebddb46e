/*
 * Shows a finished puzzle image from the path passed in the "path" extra and offers a horizontal
 * row of share targets under it. onCreate reads the path, loads the preview and fills three
 * parallel arrays (packages, names, icons) whose indexes must stay aligned, since the adapter
 * binds entry i of each to the same row. A tapped row leads to the system chooser, a save message
 * or a direct ACTION_SEND to one package, and both sending paths build their image Uri through
 * getShareUri. The activity registers itself with PuzzleHelper in onCreate and removes itself in
 * onDestroy.
 */
package com.prisario.photoeditor.puzzle.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.R;
import com.prisario.photoeditor.model.EditorLauncher;
import com.prisario.photoeditor.puzzle.PuzzleHelper;
import com.prisario.photoeditor.puzzle.decoration.SpacingItemDecoration;
import com.prisario.photoeditor.puzzle.loader.PuzzleImageLoader;
import com.prisario.photoeditor.view.photoview.PhotoView;
import com.lb.library.ToastUtil;

import java.io.File;
import java.util.List;

public class PuzzleShareActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Path of the image to show and share; set once in onCreate from the "path" extra and read by
     * each share action and by the home button.
     */
    private String sharePath;

    /**
     * Indexes 0 and 1 hold localized labels rather than package names; ShareTargetHolder.onClick
     * compares against these two entries to pick the chooser and save actions, so their order must
     * not change. Entries 2 to 7 are package names passed to shareToApp.
     */
    private String[] shareTargetPackages;

    /**
     * Display labels, one for each entry of shareTargetPackages at the same index.
     */
    private String[] shareTargetNames;

    /**
     * Eight icons matching the eight entries of the two string arrays by index; getItemCount uses
     * the packages array length, so a shorter icon array would fail in bindItem.
     */
    private int[] shareIcons = {
            R.drawable.puzzle_share,
            R.drawable.puzzle_save_icon,
            R.drawable.puzzle_instagram_icon,
            R.drawable.puzzle_whatsapp_icon,
            R.drawable.puzzle_fackbook_icon,
            R.drawable.puzzle_messenger_icon,
            R.drawable.puzzle_twitter_icon,
            R.drawable.puzzle_gmail_icon};

    private ShareTargetAdapter adapter;
    static {
        // Turns on loading vector drawables from resources on older platform levels; it runs once,
        // when the class is first loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // FileProvider Uri on Android 7+, plain file Uri otherwise or as fallback
    private Uri getShareUri(String path) {
        File file = new File(path);
        Uri fileUri = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider", so it must match a
            // FileProvider declared with that authority.
            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        }
        if(fileUri == null) {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * Entry point for other screens; the path goes under the "path" key that onCreate reads back.
     */
    public static void start(Context context, String sharePath) {
        Intent intent = new Intent(context, PuzzleShareActivity.class);
        intent.putExtra("path", sharePath);
        context.startActivity(intent);
    }

    private void shareToApp(String packageName) {
        String name = findShareActivity(packageName);
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(this, R.string.puzzle_no_app);
            return;
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setComponent(new ComponentName(packageName, name));
                Uri imageUri = getShareUri(sharePath);
                // From Android 7 on, these grants let the receiving app open the content Uri that
                // getShareUri returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                // The Uri goes both into the data field and into EXTRA_STREAM, so a receiver
                // reading either one finds the image.
                intent.setDataAndType(imageUri, "image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // Added to the read and write grants above, which stay.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the class name of the first matching activity in query order, or null when the
     * package is absent or has no image share activity; a package with two matching activities
     * yields whichever the package manager lists first.
     */
    private String findShareActivity(String packageName) {
        List<ResolveInfo> resolveInfos = queryShareTargets();
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    /**
     * Lets the user pick any app through the system chooser; unlike shareToApp there is no
     * try/catch, so a failure to start the chooser is not caught here.
     */
    private void shareWithChooser() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(sharePath));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(intent, getString(R.string.puzzle_share_to)));
    }

    public List<ResolveInfo> queryShareTargets() {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        PackageManager pm = getPackageManager();
        return pm.queryIntentActivities(intent, 0);
    }

    @Override
    public void onClick(View v) {
        // The home button hands sharePath to PuzzleHelper.goHome; the back button goes through
        // normal back handling.
        if (v.getId() == R.id.puzzle_home) {
            PuzzleHelper.goHome(sharePath);
        } else if (v.getId() == R.id.puzzle_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle_share);
        sharePath = getIntent().getStringExtra("path");
        PhotoView imageView = (PhotoView) findViewById(R.id.puzzle_share_image);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setCheckBounds(true);

        PuzzleImageLoader.loadImage(imageView, sharePath);

        findViewById(R.id.puzzle_back).setOnClickListener(this);
        findViewById(R.id.puzzle_home).setOnClickListener(this);

        // This order fixes the row order and the meaning of indexes 0 and 1 used in
        // ShareTargetHolder.onClick.
        shareTargetPackages = new String[]{
                getString(R.string.puzzle_other_app),
                getString(R.string.puzzle_save),
                "com.instagram.android",
                "com.whatsapp",
                "com.facebook.katana",
                "com.facebook.orca",
                "com.twitter.android",
                "com.google.android.gm"};
        shareTargetNames = new String[]{
                getString(R.string.puzzle_other_app),
                getString(R.string.puzzle_save),
                getString(R.string.puzzle_instagram),
                getString(R.string.puzzle_whatsapp),
                getString(R.string.puzzle_fackbook),
                getString(R.string.puzzle_messenger),
                getString(R.string.puzzle_twitter),
                getString(R.string.puzzle_gmail)};

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.puzzle_popup_share_recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(false);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        int space = getResources().getDimensionPixelOffset(R.dimen.puzzle_spacing);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, space, 0));
        // One spacing value sets the gap between items and the side padding, with vertical padding
        // at half of it: a 16 px spacing gives 16 px at the sides and 8 px at top and bottom.
        int paddingVertical = space / 2;
        recyclerView.setPadding(space, paddingVertical, space, paddingVertical);
        adapter = new ShareTargetAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        // Registered with PuzzleHelper here and removed again in onDestroy.
        PuzzleHelper.addActivity(this);

        // When a listener is set it receives the banner container once the layout exists; with no
        // listener the container is left alone.
        if(EditorLauncher.getListener() != null) {
            EditorLauncher.getListener().onContainerReady((ViewGroup) findViewById(R.id.puzzle_share_banner_parent));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before clearing Glide's memory cache and before the base class teardown.
        PuzzleHelper.removeActivity(this);
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    /**
     * Item count follows shareTargetPackages; each row binds the icon, name and package found at
     * its position.
     */
    private class ShareTargetAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;

        public ShareTargetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return shareTargetPackages.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ShareTargetHolder) holder, position);
        }

        public void bindItem(ShareTargetHolder holder, int position) {
            holder.bind(shareIcons[position], shareTargetNames[position], shareTargetPackages[position]);
        }

        public ShareTargetHolder createItemHolder(ViewGroup parent, int viewType) {
            return new ShareTargetHolder(inflater.inflate(R.layout.item_puzzle_popup_share, parent, false));
        }
    }

    /**
     * One share row; it keeps the package value bound last, which the click handler reads, so a
     * recycled holder acts on its current position.
     */
    private class ShareTargetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private String packageName;

        private ImageView iconView;

        private TextView nameView;

        public ShareTargetHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.item_puzzle_popup_image);
            nameView = (TextView) itemView.findViewById(R.id.item_puzzle_popup_name);
            itemView.setOnClickListener(this);
        }

        public void bind(int icon, String name, String packageName) {
            iconView.setImageResource(icon);
            nameView.setText(name);
            this.packageName = packageName;
        }

        @Override
        public void onClick(View v) {
            // Index 0 opens the chooser, index 1 only shows the save-succeed message with
            // sharePath filled into its format, and every other entry is shared directly.
            if (packageName.equals(shareTargetPackages[0])) {
                shareWithChooser();
            } else if (packageName.equals(shareTargetPackages[1])) {
                ToastUtil.show(PuzzleShareActivity.this, String.format(getString(R.string.puzzle_save_succeed), sharePath));
            } else {
                shareToApp(packageName);
            }
        }
    }
}
