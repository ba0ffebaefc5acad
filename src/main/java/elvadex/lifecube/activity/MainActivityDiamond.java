package elvadex.lifecube.activity;

/**
 * The home screen after the diamond login: the same screen as MainActivity.
 */
public class MainActivityDiamond extends MainActivity {
}
