package app.ui.events;

import com.dralezo.app.sdk.soc.bean.DevRspMsg;
import com.dralezo.app.sdk.ui.ISdkUiListener;
import com.renvonia.ikok.ui.ScanActivity;

/**
 * The preview screen's SDK listener: it takes the SDK's events and does nothing with them.
 */
public class NoOpSdkUiListener implements ISdkUiListener {
    public final ScanActivity activity;

    public NoOpSdkUiListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onVideoSize(int width, int height) {
    }

    @Override
    public void onRevCmd(DevRspMsg rsp) {
    }

    @Override
    public void onDeviceType(int devType) {
    }
}
