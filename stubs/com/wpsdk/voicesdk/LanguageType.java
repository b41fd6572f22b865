// Stand-in for the voice SDK's LanguageType: the one language this library asks for.
package com.wpsdk.voicesdk;

public enum LanguageType {
    CHINESE_SIMPLE
}
