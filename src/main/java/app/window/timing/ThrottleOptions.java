package app.window.timing;

/**
 * Throttler的可选配置（目前调用方都传null）
 */
public class ThrottleOptions {
}
