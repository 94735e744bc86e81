// Stand-in for FastBle's com.clj.fastble.scan.BleScanRuleConfig: which advertised names a scan reports.
package com.clj.fastble.scan;

public class BleScanRuleConfig {

    private String[] mDeviceNames;
    private boolean mFuzzy;

    /** True when no name is set, or the name equals (fuzzy: contains) one of the names. */
    public boolean matches(String name) {
        if (mDeviceNames == null || mDeviceNames.length == 0) {
            return true;
        }
        if (name == null) {
            return false;
        }
        for (String n : mDeviceNames) {
            if (n != null && (mFuzzy ? name.contains(n) : name.equals(n))) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private String[] mDeviceNames;
        private boolean mFuzzy;

        public Builder setDeviceName(boolean fuzzy, String... names) {
            mFuzzy = fuzzy;
            mDeviceNames = names;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.mDeviceNames = mDeviceNames;
            config.mFuzzy = mFuzzy;
            return config;
        }
    }
}
