package com.common.module.facade.service

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Router service that creates builders of one kind of dialog.
 */
interface IDialogService<T> : IProvider
