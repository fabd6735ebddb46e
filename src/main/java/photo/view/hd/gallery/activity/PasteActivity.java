/*
 * A folder picker that lets the user browse directories starting from the storage volume roots and
 * create subfolders. It returns the chosen path as the activity result, together with the
 * "operation" extra it was launched with. Browsing state is a stack of BrowseState entries:
 * tapping a row pushes that directory with the current scroll position, and back pops it and
 * restores that scroll. refreshList rebuilds currentDirs from the top of the stack, or from the
 * root list when the stack is empty, and the adapter reads that list directly. onCreate must run
 * initViews before refreshList, because refreshList uses the views and the adapter.
 */
package photo.view.hd.gallery.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lb.library.AndroidUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.tool.DisplayUtil;
import photo.view.hd.gallery.tool.StorageUtil;

public class PasteActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Caches the title view on each recycled row, so binding a row skips findViewById.
	 */
	private static class ViewHolder
	{
		public TextView titleView;
	}

	/**
	 * dir is the directory being entered, while firstVisible and topOffset hold the scroll of the
	 * list it was entered from, which onBackPressed restores after popping.
	 */
	private class BrowseState
	{
		int firstVisible;
		int topOffset;
		File dir;

		public BrowseState(int firstVisible, int topOffset, File dir)
		{
			this.firstVisible = firstVisible;
			this.topOffset = topOffset;
			this.dir = dir;
		}
	}

	/**
	 * Backed directly by the outer currentDirs, so every change to that list must be followed by
	 * notifyDataSetChanged, as refreshList does.
	 */
	private final class FileAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		FileAdapter(LayoutInflater inflater)
		{
			this.inflater = inflater;
		}

		public File getFileAt(int position)
		{
			return currentDirs.get(position);
		}

		@Override
		public int getCount()
		{
			return currentDirs.size();
		}

		@Override
		public Object getItem(int position)
		{
			return getFileAt(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			View view = convertView;
			ViewHolder holder = null;
			// A null convertView means a new row must be inflated and its holder attached as the
			// tag; otherwise the holder stored earlier is reused.
			if (view == null)
			{
				view = inflater.inflate(R.layout.activity_paste_item, parent, false);
				holder = new ViewHolder();
				holder.titleView = (TextView) view.findViewById(R.id.paste_item_title);
				view.setTag(holder);
			} else
			{
				holder = (ViewHolder) view.getTag();
			}

			holder.titleView.setText(getFileAt(pos).getName());
			return view;
		}
	}

	

	private ListView fileList;
	private View pasteHereButton;
	private View newFolderButton;
	private TextView pathText;
	private BaseAdapter adapter;
	/**
	 * Usable storage volumes filled by loadRootDirs, shown as the top-level list while history is
	 * empty.
	 */
	private final List<File> rootDirs = new LinkedList<File>();
	/**
	 * The top entry is the directory being shown, and an empty stack means the volume root list is
	 * shown.
	 */
	private final Stack<BrowseState> history = new Stack<BrowseState>();
	private final List<File> currentDirs = new ArrayList<File>();
	/**
	 * Compares lowercased names, so "camera" sorts before "DCIM" because "camera" < "dcim".
	 */
	private Comparator<File> fileNameComparator = new Comparator<File>()
	{
		private int compareNames(File lhs, File rhs)
		{
			String lName = lhs.getName();
			String rName = rhs.getName();
			lName = lName.toLowerCase();
			rName = rName.toLowerCase();
			return lName.compareTo(rName);
		}

		@Override
		public int compare(File lhs, File rhs)
		{
			return compareNames(lhs, rhs);
		}
	};

	private void setTextIcon(TextView textView, int rId)
	{
		int size = DisplayUtil.dpToPx(18);
		Drawable drawable = getResources().getDrawable(rId);
		// setCompoundDrawables only draws a drawable whose bounds are set, so it is sized to an
		// 18dp square first.
		drawable.setBounds(0, 0, size, size);
		textView.setCompoundDrawables(drawable, null, null, null);
		textView.setCompoundDrawablePadding(DisplayUtil.dpToPx(10));
	}

	private void initViews()
	{
		// 粘贴列表
		fileList = (ListView) findViewById(R.id.paste_grid);
		adapter = new FileAdapter(getLayoutInflater());
		fileList.setAdapter(adapter);
		fileList.setOnItemClickListener(this);

		pathText = (TextView) findViewById(R.id.paste_dir);
		newFolderButton = findViewById(R.id.new_folder);
		pasteHereButton = findViewById(R.id.paste_here);
		newFolderButton.setOnClickListener(this);
		pasteHereButton.setOnClickListener(this);
		findViewById(R.id.paste_back).setOnClickListener(this);
		TextView newFolderText = (TextView) findViewById(R.id.new_folder_text);
		TextView pasteHereText = (TextView) findViewById(R.id.paste_here_text);
		setTextIcon(newFolderText, R.drawable.new_folder);
		setTextIcon(pasteHereText, R.drawable.paste);
	}

	private void refreshList()
	{
		currentDirs.clear();
		// An empty history means nothing has been entered yet, so the root volumes are listed
		// instead of a real directory.
		boolean isEmpty = history.isEmpty();
		if (isEmpty)
		{
			currentDirs.addAll(rootDirs);
			// The root list has no single directory, so "/" is only a label here; paste is
			// disabled in this state anyway.
			pathText.setText("/");
		} else
		{
			File currentDir = history.peek().dir;
			pathText.setText(currentDir.getAbsolutePath());
			// listFiles returns null when the path cannot be read, in which case the list simply
			// stays empty.
			File[] files = currentDir.listFiles();
			if (files != null && files.length != 0)
			{
				for (File file : files)
				{
					// Only visible subdirectories are offered, since the target of a paste must be
					// a folder.
					if (!file.isHidden() && file.isDirectory())
					{
						currentDirs.add(file);
					}
				}
			}
			// Only directory contents are sorted, so the root volumes keep the order in which they
			// were found.
			Collections.sort(currentDirs, fileNameComparator);
		}
		// Pasting or creating a folder needs a real directory, so both buttons are disabled at the
		// root list.
		newFolderButton.setEnabled(!isEmpty);
		pasteHereButton.setEnabled(!isEmpty);
		adapter.notifyDataSetChanged();
	}

	private void loadRootDirs()
	{
		rootDirs.clear();

		StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		String[] paths = null;
		try
		{
			// getVolumePaths is not part of the public SDK, so it is looked up by reflection, and
			// any failure leaves paths null.
			Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
			paths = (String[]) getVolumePaths.invoke(storageManager);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if (paths != null)
		{
			for (String path : paths)
			{
				if (StorageUtil.isUsable(path))
				{
					rootDirs.add(new File(path));
				}
			}
		}
		// When no volume was found or usable, the primary external storage directory is the single
		// root.
		if (rootDirs.isEmpty())
		{
			rootDirs.add(Environment.getExternalStorageDirectory());
		}
	}

	@Override
	public void onBackPressed()
	{
		if (history.isEmpty())
		{
			super.onBackPressed();
		} else
		{
			// Popping discards the current directory, so refreshList shows its parent, and the
			// scroll saved on entry is applied only after the list is rebuilt.
			BrowseState state = history.pop();
			refreshList();
			fileList.setSelectionFromTop(state.firstVisible, state.topOffset);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.paste_here:
		{
			// pathText holds the current directory's absolute path, as set by refreshList.
			String path = pathText.getText().toString();
			Intent data = new Intent();
			// The operation is echoed back unchanged, and it is -1 when the launching intent had
			// none.
			int operation = getIntent().getIntExtra("operation", -1);
			data.putExtra("path", path);
			data.putExtra("operation", operation);
			setResult(RESULT_OK, data);
			AndroidUtil.end(this);
			break;
		}
		case R.id.paste_back:
			onBackPressed();
			break;
		case R.id.new_folder:
		{
			// 将输入对话框布局文件转化成view对象
			View view = getLayoutInflater().inflate(R.layout.layout_paste_edit, null);
			// 获取对话框中的输入框组件
			final EditText nameEdit = (EditText) view.findViewById(R.id.edit);
			nameEdit.setHint(R.string.new_folder);

			// 创建对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(PasteActivity.this);
			builder.setView(view);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					String name = nameEdit.getText().toString().trim();
					boolean result = !name.isEmpty();
					// mkdir is tried only for a non-empty name, and it returns false if the folder
					// already exists or cannot be made, which shows the error toast.
					result = result ? new File(pathText.getText().toString(), name).mkdir() : result;
					if (!result)
					{
						Toast.makeText(PasteActivity.this, R.string.new_folder_error, Toast.LENGTH_SHORT).show();
					} else
					{
						dialog.dismiss();
						// The list is rebuilt so that the new folder appears in sorted position.
						refreshList();
					}
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paste);
		initViews();
		loadRootDirs();
		refreshList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		File file = currentDirs.get(position);

		int currentFirst = fileList.getFirstVisiblePosition();
		// The pixel top of the first visible child is saved along with its index, so the exact
		// scroll can be restored, and 0 is used when the list has no children.
		int currentTop = fileList.getChildCount() > 0 ? fileList.getChildAt(0).getTop() : 0;
		history.push(new BrowseState(currentFirst, currentTop, file));

		refreshList();
	}
}
