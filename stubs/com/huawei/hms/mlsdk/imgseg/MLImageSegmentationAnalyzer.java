// Stand-in for Huawei ML Kit: "segments" a picture by handing back all of it as foreground (a mutable ARGB_8888 copy), off the main thread.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.mlsdk.common.MLFrame;

public class MLImageSegmentationAnalyzer {
    public MLImageSegmentationAnalyzer(MLImageSegmentationSetting setting) {
    }

    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        return Tasks.callInBackground(() -> {
            Bitmap bitmap = frame.getPreviewBitmap();
            if (bitmap == null) {
                throw new IllegalArgumentException("The frame has no bitmap");
            }
            return new MLImageSegmentation(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        });
    }
}
