/*
 * Shows the saved download history as a paged list and routes each row's actions to a player, an
 * image editor, the clipboard, sharing or deletion. HistoryViewModel's paged list is taken from
 * the activity's scope, observed once per view and fed into HistoryAdapter. After each commit, and
 * again on resume, updateLayout switches between the list and the empty-state layout. The adapter
 * calls back through the HistoryEvent methods this fragment implements, each acting on the History
 * it is handed. The view fields are only set in initViews, so nothing may read them before
 * onCreateView has run.
 */
package com.dravanex.starmakerdownloader.fragment

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravanex.starmakerdownloader.R
import com.dravanex.starmakerdownloader.activity.ImageEditorActivity
import com.dravanex.starmakerdownloader.activity.PlayVideoActivity
import com.dravanex.starmakerdownloader.adapter.HistoryAdapter
import com.dravanex.starmakerdownloader.dialog.InfoDialog
import com.dravanex.starmakerdownloader.entity.History
import com.dravanex.starmakerdownloader.entity.StarMakerObject
import com.dravanex.starmakerdownloader.util.ClipUtil
import com.dravanex.starmakerdownloader.viewmodel.HistoryViewModel

class HistoryFragment : Fragment(), HistoryAdapter.HistoryEvent {
    lateinit var historyRecyclerView : RecyclerView
    lateinit var historyViewModel : HistoryViewModel
    lateinit var emptyLayout: LinearLayout
    lateinit var adapter : HistoryAdapter
    /**
     * Written only by updateHistory; it is not handed to HistoryAdapter in this file.
     */
    lateinit var historyArr : ArrayList<History>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        var v = inflater.inflate(R.layout.fragment_history, container, false)
        initViews(v)
        return v

    }

    fun initViews(v: View) {
        emptyLayout = v.findViewById(R.id.empty_layout)
        historyRecyclerView = v.findViewById(R.id.history)
        historyArr = ArrayList()
        // context!! throws if the fragment is detached; initViews is reached from onCreateView,
        // when a context is present.
        adapter = HistoryAdapter(context!!, this)
        historyRecyclerView.adapter = adapter
        historyRecyclerView.layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        // Scoped to the activity, so the view model and its paged data outlive this fragment's
        // view and are shared with anything else in that activity asking for HistoryViewModel.
        historyViewModel = ViewModelProviders.of(activity!!).get(HistoryViewModel::class.java)
        // The observer is tied to this fragment's view, so it ends with the view and each new view
        // has just its own.
        historyViewModel.allPaging.observe(viewLifecycleOwner, object: Observer<PagedList<History>> {
            override fun onChanged(it: PagedList<History>?) {
                Log.d(TAG, "Size : ${it?.size}")
                // submitList diffs against the current list; once the new list is committed,
                // updateLayout reads the adapter's list to choose between the list and the empty state.
                adapter.submitList(it) { updateLayout() }
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Re-derives the empty state when the fragment returns to the foreground, from whatever
        // list the adapter already holds.
        updateLayout()
    }

    fun updateLayout() {
        // getCurrentList is null until the first submitList; no list yet counts as an empty one.
        val size = adapter.getCurrentList()?.size ?: 0
        Log.d(TAG, "Size history : $size")
        if (size > 0) {
            historyRecyclerView.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
        } else {
            historyRecyclerView.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun historyClick(history: History) {
        openDetail(history)
    }

    fun openDetail(history: History) {
        // VIDEO and SOUND both open PlayVideoActivity with only the path; IMAGE hands over the
        // whole History, which putExtra accepts only as a Parcelable or Serializable; any other
        // type opens nothing.
        if (history.type == StarMakerObject.VIDEO || history.type == StarMakerObject.SOUND) {
            val intent = Intent(activity!!, PlayVideoActivity::class.java)
            intent.putExtra("path", history.path)
            startActivity(intent)
        }
        else if (history.type == StarMakerObject.IMAGE) {
            val intent = Intent(activity!!, ImageEditorActivity::class.java)
            intent.putExtra("history", history)
            startActivity(intent)
        }

    }

    override fun historyMenu(v: View, history: History) {
        val popupMenu = PopupMenu(context!!, v)
        popupMenu.menuInflater.inflate(R.menu.pop_up_history, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener(object: PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                // A null item or an id not matched below does nothing, yet the listener still
                // returns true, so every click counts as handled.
                when (item?.itemId) {
                    R.id.copy_link -> {
                        ClipUtil.setClipboard(context!!, history.web_url)
                        Toast.makeText(context!!, R.string.copied_to_clipboard,Toast.LENGTH_SHORT).show()
                    }
                    R.id.show_folder -> {
                        // Only shows the stored path as a long toast; no folder is opened.
                        Toast.makeText(context!!, history.path,Toast.LENGTH_LONG).show()

                    }
                    R.id.share -> {
                        val shareIntent = Intent(Intent.ACTION_SEND)
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(history.path))
                        if (history.type == StarMakerObject.IMAGE)
                            shareIntent.type = "image/*"
                        else
                            shareIntent.type = "video/*"
                        startActivity(shareIntent)
                    }
                }
                return true
            }

        })
        popupMenu.show()
    }

    override fun historyDelete(history: History) {
        val dialog = AlertDialog.Builder(context!!)
        // Types 1 and 2, which openDetail plays, get the recording message; type 3 the image one.
        if (history.type == StarMakerObject.VIDEO || history.type == StarMakerObject.SOUND)
            dialog.setMessage(R.string.delete_video)
        else
            dialog.setMessage(R.string.delete_photo)
        dialog.setNegativeButton(R.string.no, object: DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
                p0?.dismiss()
            }

        })
        // The file goes first through the content resolver, then the History row; a failed file
        // delete is only logged, so the row is removed either way.
        dialog.setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener{
            override fun onClick(p0: DialogInterface?, p1: Int) {
                try {
                    requireContext().contentResolver.delete(Uri.parse(history.path), null, null)
                } catch (e: Exception) {
                    Log.e(TAG, "$e")
                }
                historyViewModel.delete(history)
                // Reads the adapter's current list, which may still hold the deleted row; the
                // observer's submitList callback runs updateLayout again once the paged list
                // changes.
                updateLayout()
            }

        })
        dialog.show()
    }

    override fun historyInfo(history: History) {
        InfoDialog(context!!, history).show()

    }

    /**
     * Replaces historyArr's contents in place and has the adapter redraw every row; the paged list
     * the adapter shows is left as it is.
     */
    fun updateHistory(arr: ArrayList<History>) {
        this.historyArr.clear()
        this.historyArr.addAll(arr)
        adapter.notifyDataSetChanged()
    }

    companion object {
        const val TAG = "HistoryFragment"
        @JvmStatic
        fun newInstance() =
            HistoryFragment()
    }




}
