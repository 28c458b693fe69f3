package com.garbelix.wrapper.util;

import com.garbelix.operations.utils.ExcutorUtils;

import java.util.concurrent.Executor;

/**
 * Where the wrapper delivers its listeners' answers: the SDK's background executor.
 */
public class GPCExcutor {

    /**
     * Returns whatever executor the SDK's ExcutorUtils gives; none is created here.
     */
    public static Executor instance() {
        return ExcutorUtils.instanceExecutor();
    }
}
