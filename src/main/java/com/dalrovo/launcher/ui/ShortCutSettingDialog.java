/*
 * The page contents come from the FolderManager singleton when the dialog is built, and selections
 * arrive in OnItemSelected because the dialog registers itself as its own callback. A folder is
 * stored by its folderIndex as a string, and an app by its package name, through IndexShortDao.
 */
package com.dalrovo.launcher.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrovo.launcher.bean.AppBean;
import com.dalrovo.launcher.bean.FolderBean;
import com.dalrovo.launcher.bean.LaunchBean;
import com.dalrovo.launcher.cachedata.IndexShortDao;
import com.dalrovo.launcher.folder.FolderManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Three-page bottom grid dialog. The chosen app or folder is saved as the shortcut for slot
 * kenWeiHao.
 */
public class ShortCutSettingDialog extends AppGridBottomDialog implements View.OnClickListener,View.OnFocusChangeListener, AdapterView.OnItemClickListener, AppGridBottomDialog.PopupGridDialogCallback {
	public static final String TAG = ShortCutSettingDialog.class.getSimpleName();
	
	private int kenWeiHao;
	
	private Context context;

	public ShortCutSettingDialog(Context context, int theme,	int	kenWeiHao) {
		super(context, theme);
		this.context = context;
		this.kenWeiHao = kenWeiHao;
		// Titles match the content lists by index: installed apps, folders, system apps, the same
		// order getDialogContent adds them.
		List<String> titles = Arrays.asList("选择应用程序","选择文件夹","选择系统应用");
		List<List<? extends LaunchBean>> contents = getDialogContent();
		this.setCallback(this);
		this.setContents(titles, contents);
	}

	// 对话框各页的内容：已安装应用、文件夹、系统应用
	private List<List<? extends LaunchBean>> getDialogContent() {
		
		List<AppBean> systemAppList = FolderManager.getInstance(context).getSystemFolder().appsInFolder;
		List<AppBean> installAppList = FolderManager.getInstance(context).getDesktopFolder().appsInFolder;
		List<FolderBean> folderList = FolderManager.getInstance(context).getFolderList();
		
		List<List<? extends LaunchBean>> contents = new ArrayList<List<? extends LaunchBean>>();
		contents.add(installAppList);
		contents.add(folderList);
		contents.add(systemAppList);
		return contents;
	}

	@Override
	public void OnItemSelected(LaunchBean appBean) {

		// Types other than folder or app leave identity null, so nothing is saved. For example,
		// folderIndex 3 is stored as "3" for this slot.
		String identity = null;
		if (appBean.type == LaunchBean.TYPE_FOLDER) {
			//文件夹的id
			identity = String.valueOf(appBean.folderIndex);
		}else if (appBean.type == LaunchBean.TYPE_APP) {
			//应用的包名
			identity = ((AppBean)appBean).pkg;
		}
		
		if(identity != null){
			IndexShortDao.getInstance(context).saveShortCutIndex(kenWeiHao, identity);
		}
	}
}
