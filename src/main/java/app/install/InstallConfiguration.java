package app.install;

/**
 * OpenInstall初始化配置（使用默认配置）
 */
public class InstallConfiguration {
}
