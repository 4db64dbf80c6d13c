/*
 * Holds the options that control how a file screen behaves: its mode, confirm-button position,
 * source classroom, starting folder and storage info. Instances are made only through Builder,
 * which collects values with chained setters; build() copies them into read-only fields. The one
 * exception is autoDone, which can still be changed afterwards. The helper checks compare mode by
 * equality, so they only recognise single modes.
 */
package org.ixnozo.blackboard.android.support.file.fileexplorer.module

import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.media.FileDescriber.StorageType

import java.io.Serializable

class FileActionConfig private constructor(builder: Builder): Serializable {

    companion object {
        /** 浏览文件，不做任何操作 */
        const val MODE_SCAN = 0x01

        /** 选择文件 */
        const val MODE_SELECT = 0x02

        /** 选择文件，可以传递本地文件地址 */
        const val MODE_NEED_LOCAL_FILE = 0x04

        /** 编辑文件: 创建文件夹/移动/删除/重命名 */
        const val MODE_EDIT = 0x08

        /** 确认选择文件参加描述文件 */
        const val MODE_CONFIRM_TO_DESCRIBE = 0x10

        /** 服务器地址 */
        const val MODE_UPLOAD_LOCAL_PATH = 0x20
        /** 可访问地址 */
        const val MODE_UPLOAD_APP_PATH = 0x40
        /** 需要远端数据 */
        const val MODE_NEED_REMOTE_FILE = 0x80

        /** 确定按钮在标题栏 */
        const val POSITION_TOP = 0x1

        /** 确定按钮在底部 */
        const val POSITION_BOTTOM = 0x2
    }

    /**
     * The constants are separate bits, but isNeedShowSenderName and isShowBag test with ==. A mode
     * such as MODE_SELECT or MODE_EDIT (0x0A) therefore matches neither check.
     */
    val mode: Int = builder.mode

    /**
     * 确定按钮位置
     */
    val confirmPosition: Int = builder.confirmPosition

    /**
     * The only field that can change after build().
     */
    var autoDone: Boolean = builder.autoDone
    /**
     * Leaving this null turns off sender names even in MODE_SCAN.
     */
    val classroomId: String? = builder.classroomId

    //= = = = = = = = = = = = = = = =选择文件模式，状态= = = = = = = = = = = = = = = =

    /**
     * 目的地文件存储的位置
     */
    val storageType: StorageType? = builder.storageType

    /**
     * 自已身份在当前班级中的权限
     */
    val classroomRule: Classroom.Role? = builder.classroomRule

    /**
     * 指定是操作哪个专辑/班级文件夹的内容，不指定会加载主页的
     */
    val entryFoldId: String? = builder.entryFoldId

    /**
     * 存储大小
     */
    val storageSize: StorageSize? = builder.storageSize

    /**
     * 在浏览文件模式，如果设置了班级id，展示数据来源的用户名
     */
    fun isNeedShowSenderName(): Boolean {
        return mode == MODE_SCAN && classroomId != null
    }

    /**
     * 是否需要显示购物车
     * 在选择模式下,文件来源是班级，显示购物车
     * 在经有文件模式下，展示购物车
     */
    fun isShowBag(): Boolean {
        // For example, mode MODE_SELECT with a null or non-classroom storageType gives false. Mode
        // MODE_NEED_LOCAL_FILE gives true whatever the storage type.
        return (mode == MODE_SELECT && storageType == StorageType.CLASSROOM)
                || mode == MODE_NEED_LOCAL_FILE
    }

    /**
     * Without any setter calls, build() gives MODE_SCAN, POSITION_BOTTOM, autoDone true and null
     * for every other field.
     */
    class Builder {
        /** 需要选择文件的存储位置  */
        internal var storageType: StorageType? = null

        /** 被查看文件的来源班级 */
        internal var classroomId: String? = null

        /** 自已在班级中的权限 */
        internal var classroomRule: Classroom.Role? = null

        /** 指定要浏览的班级/个人文件夹, 为空打开主页 */
        internal var entryFoldId: String? = null

        /** 存储大小 */
        internal var storageSize: StorageSize? = null

        /** 浏览文件,不指定的话只能浏览，不能选择文件 */
        internal var mode: Int = MODE_SCAN

        /** 确定按钮位置 */
        internal var confirmPosition = POSITION_BOTTOM

        internal var autoDone = true

        fun setStorageType(storageType: StorageType?): Builder {
            this.storageType = storageType
            return this
        }

        fun setClassroomId(classroomId: String?): Builder {
            this.classroomId = classroomId
            return this
        }

        fun setClassroomRule(rule: Classroom.Role?): Builder {
            this.classroomRule = rule
            return this
        }

        fun setEntryFoldId(folderId: String?): Builder {
            this.entryFoldId = folderId
            return this
        }

        fun setMode(mode: Int): Builder {
            this.mode = mode
            return this
        }

        fun setConfirmPosition(confirmPosition: Int): Builder {
            this.confirmPosition = confirmPosition
            return this
        }

        fun setAutoDone(autoDone: Boolean): Builder {
            this.autoDone = autoDone
            return this
        }

        fun setStorageSize(storageSize: StorageSize?): Builder {
            this.storageSize = storageSize
            return this
        }

        /**
         * Values are read once here, so later setter calls on the same Builder do not change
         * configs already built.
         */
        fun build(): FileActionConfig {
            return FileActionConfig(this)
        }
    }

    /**
     * Both values are in kilobytes. The class is Serializable so that a config holding it stays
     * serializable.
     */
    data class StorageSize(
        val usedKb: Long,
        val totalKb: Long
    ) : Serializable

}
