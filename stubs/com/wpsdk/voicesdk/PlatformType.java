// Stand-in for the voice SDK's PlatformType: the platforms this library maps its type numbers to.
package com.wpsdk.voicesdk;

public enum PlatformType {
    WMRTCDefault,
    WMRTCUnKnown,
    WMRTCGME,
    WMRTCTRTC,
    WMRTCAgora,
    WMRTCAli,
    WMRTCNE,
    WMRTCYoumi,
    WMRTCGVoice,
    WMRTCIFlyMSC
}
