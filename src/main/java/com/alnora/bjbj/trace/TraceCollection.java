package com.alnora.bjbj.trace;

import com.alnora.bjbj.service.GlobalParam;

public class TraceCollection {
    /**
     * The foot switch of the guide settings.
     */
    public static boolean isDrawFootLine() {
        // Read on every call, so flipping the switch affects the very next fix drawn.
        return GlobalParam.getInstance().isScenicAreaRecordFoots();
    }
}
