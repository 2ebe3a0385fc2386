/*
 * Shows an about screen with the installed version name and an upgrade button that opens the link
 * stored under "IS_HAD_NEWVERSION" in the user session. onCreate sets the title and back button,
 * registers the click listener and appends the version name. The button is shown only when that
 * stored value is non-empty. onClick opens the value as a URI with a VIEW intent, or shows an
 * update-failed toast when the value is null, empty or the text "null".
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.util.UserSessionManager;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView versionText, upgradeButton;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upgrade:
                // The stored link must not be the text "null", null or empty before it is parsed
                // as a URI. Any of those cases ends in the failed toast instead.
                if (!("null").equals(UserSessionManager.getInstance().getString("IS_HAD_NEWVERSION")) && UserSessionManager.getInstance().getString("IS_HAD_NEWVERSION")!=null&&!("").equals(UserSessionManager.getInstance().getString("IS_HAD_NEWVERSION"))){

                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(UserSessionManager.getInstance().getString("IS_HAD_NEWVERSION"));
                    intent.setData(uri);
                    startActivity(intent);
                }else {
                    Toast.makeText(this, getString(R.string.update_failed),Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    @Override
    protected void initLogics() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        setTextById(R.id.tv_title, getString(R.string.title_about));
        setBackButtonVisible(true);
        findViewById(R.id.upgrade).setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.iv_version);
        upgradeButton = (TextView) findViewById(R.id.upgrade);
        upgradeButton.setOnClickListener(this);
        versionText.append(getVersionName());
        // This check does not exclude the text "null", so the button can appear for that value.
        // Clicking it then falls to the toast branch in onClick.
        if (UserSessionManager.getInstance().getString("IS_HAD_NEWVERSION")!=null&&!("").equals(UserSessionManager.getInstance().getString("IS_HAD_NEWVERSION"))){
            upgradeButton.setVisibility(View.VISIBLE);
        }
    }

    /** Returns the installed version name, or null if it cannot be read. */
    private String getVersionName(){
        String packageName = this.getPackageName();
        String versionStr = null;
        PackageInfo info = null;
        // Flag 0 asks for no extra package details, since only versionName is read. Any lookup
        // exception is swallowed, so versionStr stays null.
        try {
            info = this.getPackageManager().getPackageInfo(packageName, 0);
            versionStr = info.versionName;
        } catch (Exception e) {
        }

        return(versionStr);
    }

}
