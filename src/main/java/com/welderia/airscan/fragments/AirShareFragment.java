/*
 * Hosts a two-pane AirShare screen: a toggle panel on top and a bottom list that is either a
 * folder list or the documents of one chosen folder. onCreateView adds both child fragments and
 * hides the back button. onDocumentSelected swaps the bottom pane to documents and shows the back
 * button, and resetFragmentUI swaps it back. The bottom pane's tag string is kept in
 * _currentFragment, which resetFragmentUI reads to decide whether there is anything to undo.
 */
package com.welderia.airscan.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welderia.airscan.R;
import com.welderia.airscan.airshare.AirShareDocumentFragment;
import com.welderia.airscan.airshare.AirShareFolderFragment;
import com.welderia.airscan.airshare.AirShareToggleFragment;
import com.welderia.airscan.util.constants.Constants;
import com.welderia.airscan.util.documentmanager.Folder;

public class AirShareFragment extends Fragment implements View.OnClickListener
{
	private Button airShareBackButton;
	/**
	 * Tag of the fragment now in list_fragment_container; it is null until onCreateView sets it.
	 */
	private String _currentFragment;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getActivity().getActionBar().show();
        View view = inflater.inflate(R.layout.airshare_main_layout, container, false);

        Fragment toggleFragment = new AirShareToggleFragment();
        Fragment folderFragment = new AirShareFolderFragment();
        
        // commitAllowingStateLoss lets these adds run even after the activity's state was saved,
        // at the cost that such a transaction may not be restored.
        getFragmentManager().beginTransaction().add(R.id.toggle_fragment_container, toggleFragment, Constants.AIRSHARE_DOCUMENTS_FRAGMENT).commitAllowingStateLoss();
        getFragmentManager().beginTransaction().add(R.id.list_fragment_container, folderFragment, Constants.AIRSHARE_FOLDER_FRAGMENT).commitAllowingStateLoss();
        
        airShareBackButton = (Button) view.findViewById(R.id.airshare_back_button);
        airShareBackButton.setVisibility(View.GONE);
        airShareBackButton.setOnClickListener(this);
        // Records the folder list as the bottom pane, so resetFragmentUI returns true until a
        // folder is opened.
        setCurrentBottomFragment(Constants.AIRSHARE_FOLDER_FRAGMENT);
        
        return view;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	public void onDocumentSelected(Folder _folder)
	{
		setCurrentBottomFragment(Constants.AIRSHARE_DOCUMENTS_FRAGMENT);
		// The activity and the chosen folder are handed to the document list through its
		// constructor.
		Fragment _airShareDocumentFragment = new AirShareDocumentFragment(getActivity(), _folder);
		getFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.grow_from_bottom, R.anim.shrink_from_top)
							.replace(R.id.list_fragment_container, _airShareDocumentFragment, Constants.AIRSHARE_DOCUMENTS_FRAGMENT).commit();
		
		airShareBackButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Switches the bottom list back to the folder list and hides the back button when the documents list is showing.
	 * 
	 *  @return false if the documents list was showing and has been reset, true otherwise.
	 */
	public boolean resetFragmentUI() 
	{
		boolean retVal = true;
		// Must run after onCreateView, since equals is called on the tag field, which is null
		// before then.
		if (this.getCurrentBottomFragment().equals(Constants.AIRSHARE_DOCUMENTS_FRAGMENT))
		{
			setCurrentBottomFragment(Constants.AIRSHARE_FOLDER_FRAGMENT);
			Fragment folderFragment = new AirShareFolderFragment();
			getFragmentManager().beginTransaction().replace(R.id.list_fragment_container, folderFragment, Constants.AIRSHARE_FOLDER_FRAGMENT).commit();
			airShareBackButton.setVisibility(View.GONE);	
			retVal = false;
		}
		
		return retVal;
	}
	
	private void setCurrentBottomFragment(String _fragment)
	{
		_currentFragment = _fragment;
	}
	
	public String getCurrentBottomFragment()
	{
		return _currentFragment;
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.airshare_back_button:
				// The return value is ignored here; the back button only needs the reset itself.
				resetFragmentUI();
				break;
		}
	}

}
