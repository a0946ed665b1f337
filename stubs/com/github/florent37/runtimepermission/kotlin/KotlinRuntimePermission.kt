// Stand-in for runtime-permission-kotlin (com.github.florent37.runtimepermission.kotlin), a permission
// helper not served by any registry: askPermission runs the block at once when every permission is
// granted, else asks for them through the framework from a headless Fragment and runs the block once
// all are accepted.
package com.github.florent37.runtimepermission.kotlin

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

private const val FRAGMENT_TAG = "runtimePermissionFragment"
private const val REQUEST_CODE = 23

class PermissionResult

fun FragmentActivity.askPermission(vararg permissions: String, acceptedblock: (PermissionResult) -> Unit) {
  val denied = permissions.filter {
    ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
  }
  if (denied.isEmpty()) {
    acceptedblock(PermissionResult())
    return
  }
  val fragment = PermissionFragment()
  fragment.acceptedblock = acceptedblock
  supportFragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss()
  @Suppress("DEPRECATION")
  fragment.requestPermissions(permissions, REQUEST_CODE)
}

class PermissionFragment : Fragment() {

  internal var acceptedblock: ((PermissionResult) -> Unit)? = null

  @Suppress("OVERRIDE_DEPRECATION")
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    if (requestCode != REQUEST_CODE) return
    parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
      acceptedblock?.invoke(PermissionResult())
    }
  }
}
