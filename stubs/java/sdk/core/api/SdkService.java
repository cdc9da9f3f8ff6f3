// Stand-in for an outside SDK's service type (not served): no member is called.
package sdk.core.api;

public interface SdkService {
}
