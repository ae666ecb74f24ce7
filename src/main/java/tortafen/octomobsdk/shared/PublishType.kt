package tortafen.octomobsdk.shared

/**
 * Specifies the type of publishing platform for a project
 */
enum class PublishType {
    GOOGLE,
    STANDALONE,
    HUAWEI,
    RUSTORE,
    XIAOMI,
    SAMSUNG,
    APPBAZAR
}
