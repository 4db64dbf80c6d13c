package com.common.module.facade.service

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Router service that creates toasts.
 */
interface IToastService : IProvider
