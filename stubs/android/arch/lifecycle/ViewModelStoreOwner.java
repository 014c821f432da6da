// Stand-in for Android Architecture Components' ViewModelStoreOwner (android.arch.lifecycle, not served by the
// registries here): support-fragment's FragmentActivity names it, so it must exist for Glide to load that class.
// Nothing here calls its members.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
}
