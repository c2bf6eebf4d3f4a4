package AlvaTia;

/**
 * 设置携带者数据
 */
public interface SettingsHolder extends SettingsBase {
}
