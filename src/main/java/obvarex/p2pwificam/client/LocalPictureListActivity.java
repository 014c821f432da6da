package obvarex.p2pwificam.client;

/**
 * EditCameraActivity和BatteryCameraPlayActivity打开的本机图片/录像页, 即ShowLocalPicGridActivity
 */
public class LocalPictureListActivity extends ShowLocalPicGridActivity {
}
