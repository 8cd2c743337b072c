/*
 * Declares the types that the uni-verify login API passes around. These are the login options with
 * their optional page style, the success and failure results, the source errors that carry the
 * verification service's own codes, and the result of a permission check. UniVerifyManagerImpl is
 * one shared instance behind the UniVerifyManager interface. Failures take their subject and
 * default message from UniVerifyErrorSubject and UniVerifyErrors.
 */
package uts.sdk.modules.DCloudUniVerify

import io.dcloud.uniapp.SourceError
import io.dcloud.uts.UTSObject

open class PermissionCheckResult(
	open var valid: Boolean,
	open var code: Number,
	open var desc: String
) : UTSObject()

interface UniVerifyManager

/**
 * The private constructor and the eagerly built companion instance mean that getInstance always
 * returns the same object.
 */
class UniVerifyManagerImpl private constructor() : UniVerifyManager {
	companion object {
		private val instance = UniVerifyManagerImpl()
		fun getInstance(): UniVerifyManager = instance
	}
}

open class UniVerifyManagerPreLoginSuccess : UTSObject()

open class UniVerifyManagerStyle(
	open var loginBtnText: String? = null,
	open var fullScreen: Boolean? = null,
	open var logoPath: String? = null,
	open var backgroundColor: String? = null
) : UTSObject()

open class UniVerifyManagerLoginOptions(
	open var uniVerifyStyle: UniVerifyManagerStyle? = null,
	open var univerifyStyle: UniVerifyManagerStyle? = null,
	open var success: ((res: UniVerifyManagerLoginSuccess) -> Unit)? = null,
	open var fail: ((res: UniVerifyManagerLoginFail) -> Unit)? = null,
	open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

open class UniVerifyManagerLoginSuccess(
	open var openId: String,
	open var accessToken: String
) : UTSObject()

interface UniVerifyManagerLoginFail {
	val errSubject: String
	val errCode: Number
	val errMsg: String
	val cause: SourceError?
}

/**
 * A login failure under the uni-verify subject. Without a msg, the message is the one that
 * UniVerifyErrors gives for the code.
 */
class UniVerifyManagerLoginFailImpl(
	code: Number,
	msg: String? = null,
	override val cause: SourceError? = null
) : UTSObject(), UniVerifyManagerLoginFail {
	override val errSubject = UniVerifyErrorSubject
	override val errCode = code
	override val errMsg = msg ?: UniVerifyErrors[code] ?: ""
}

/**
 * Wraps a failure from the verification service. errorMessage becomes the SourceError message, and
 * metadata can hold a nested error, such as a UniVerifyManagerOperatorSourceError for the
 * carrier's result.
 */
open class UniVerifyManagerSourceError(
	open var errorCode: Number,
	open var errorMessage: String,
	open var gyuid: String,
	open var processId: String,
	open var operatorType: Number,
	open var metadata: SourceError?
) : SourceError(errorMessage)

/**
 * Adds nothing to SourceError except its own type, so a carrier-level cause can be told apart from
 * other causes by its type.
 */
class UniVerifyManagerOperatorSourceError(message: String) : SourceError(message)

open class UniVerifyManagerCustomLoginOptions(
	open var privacyCheckBoxElementChecked: Boolean? = null
) : UTSObject()
