/*
 * Reads and writes the config file for a given FRP type on the shared task executor and reports
 * results through LiveData. Both paths build the file from the config directory plus the type's
 * config file name, and a missing file is not filled from defaults here; the read simply fails and
 * is logged.
 */
package com.tools.frp.viewmodel;

import android.app.Application;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.tools.frp.annotation.FrpType;

import storage.FrpFileStorage;
import util.Logger;
import util.TaskExecutor;
import files.FileUtils;
import names.BinaryNames;

import java.io.File;
import java.io.IOException;

@Keep
public class FrpEditConfigViewModel extends AndroidViewModel {

    private MutableLiveData<String> mConfigContent = new MutableLiveData<>();
    private MutableLiveData<Boolean> mSaveStatus = new MutableLiveData<>();

    public FrpEditConfigViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<String> getConfigContent() {
        return mConfigContent;
    }

    public MutableLiveData<Boolean> getSaveStatus() {
        return mSaveStatus;
    }

    public void loadConfigContent(@FrpType int type) {
        TaskExecutor.getExecutor().execute(() -> {
            File file = new File(FrpFileStorage.getInstance().getConfigDir(), BinaryNames.configFileName(type));
            try {
                // postValue is needed because this runs on an executor thread; on failure nothing
                // is posted.
                mConfigContent.postValue(FileUtils.readFileToString(file, "utf-8"));
            } catch (IOException e) {
                Logger.error("获取FRP失败", e);
            }

        });
    }

    public void saveFrpConfig(@FrpType int type, String data,
                              boolean isBackPressed) {
        TaskExecutor.getExecutor().execute(() -> {
            File file = new File(FrpFileStorage.getInstance().getConfigDir(), BinaryNames.configFileName(type));
            try {
                FileUtils.writeFile(file, data, "utf-8");

                // When isBackPressed is true no status is posted, whether the write succeeded or
                // failed, so observers see results only for other saves.
                if (isBackPressed) {
                    return;
                }

                mSaveStatus.postValue(true);
            } catch (IOException e) {
                Logger.error("保存frp文件失败: type = " + type, e);
                if (isBackPressed) {
                    return;
                }

                mSaveStatus.postValue(false);
            }
        });
    }
}
