package com.tencent.ysdk.shell.module;

/**
 * Base of the SDK's modules. YSDKSystem starts each one with init() and finds it again by name.
 */
public class Module {
    /**
     * Set by each subclass in its constructor.
     */
    protected String name;

    public String getName() {
        return name;
    }

    public void init() {
        // A subclass that overrides init() must call super.init(), or selfCheck() never runs.
        selfCheck();
    }

    /**
     * Runs at init; subclasses check here what they need.
     */
    protected void selfCheck() {
    }
}
