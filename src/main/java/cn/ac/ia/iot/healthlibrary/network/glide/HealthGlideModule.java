package cn.ac.ia.iot.healthlibrary.network.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide的注解处理器据此在本包生成GlideApp
 */
@GlideModule
public final class HealthGlideModule extends AppGlideModule {
}
