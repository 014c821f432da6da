// Stand-in for Android Architecture Components' LifecycleOwner (android.arch.lifecycle, not served by the registries
// here): support-compat's SupportActivity names it, so it must exist for Glide to load the support library's
// FragmentActivity. Nothing here calls its members.
package android.arch.lifecycle;

public interface LifecycleOwner {
}
