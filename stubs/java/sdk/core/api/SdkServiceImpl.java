// Stand-in for an outside SDK's service (not served): the single instance over one SdkCore.
package sdk.core.api;

import sdk.core.SdkCore;

public class SdkServiceImpl implements SdkService {
    public static SdkServiceImpl instance;
    public static SdkCore core;
}
