package com.dravovo.encuestas.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovo.encuestas.DroidPollsApp;
import com.dravovo.encuestas.R;
import com.dravovo.encuestas.data.DataProvider;
import com.dravovo.encuestas.entities.Poll;
import com.dravovo.encuestas.entities.PollFilter;
import com.dravovo.encuestas.entities.PollResult;

/**
 * One adapter feeds both the poll list and the three poll-result lists. The rows it shows depend
 * on actualUserView.
 */
public class PollAdapter extends BaseAdapter {

	private static LayoutInflater inflater=null;
	private static PollAdapter instance;
	// variable to know wich view to show base on this.
	private PollFilter actualUserView;
	// reference to data Provider object
	private DataProvider dataProvider;
	// Values to hold the selected Values
	private int selectedItemPoll = -1;
	private int selectedItemPollResult = -1;
	// values to know if we can load more Polls
	private boolean canLoadMorePolls = false;
	// value used to know if we have to load more Polls or Not
	private int actualCount;
	// reference to the async task
	private LoadMorePolls loadMorePolls = null;
		
	public boolean isCanLoadMorePolls() {
		return canLoadMorePolls;
	}

	public void setCanLoadMorePolls(boolean canLoadMorePolls) {
		this.canLoadMorePolls = canLoadMorePolls;
	}

	/**
     * Singleton pattern used to assure that only one instance for
     * this class is required
     */
	public static synchronized PollAdapter getInstance(Activity activity) {
		// Only the activity from the first call is used. Later calls return the same instance with
		// the inflater from that first activity.
		if(instance==null)
			instance = new PollAdapter(activity);
		return instance;
	}
	/**
	 * Constructor
	 * @param activity
	 */
	private PollAdapter(Activity activity){
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dataProvider = DroidPollsApp.getInstance().getDataProvider();
		canLoadMorePolls = true;
	}
		
	public Poll getActualPoll(){	
		return dataProvider.getActualPoll();
	}
	
	public void setActualPoll(Poll poll){
		dataProvider.setActualPoll(poll);
	}
	
	public PollFilter getActualUserView(){
		return actualUserView;
	}
	
	public void setActualUserView(PollFilter value){	
		actualUserView = value;
		// Changing the filter changes both the row count and the row layout, so the list is
		// refreshed right away.
		update();
	}
	public void  setSelectedPollIndex(int index){
		selectedItemPoll = index;
	}
	public void  setSelectedPollResultIndex(int index){
		selectedItemPollResult = index;
	}
	public void changeActualPoll(){
		// selectedItemPoll must be a valid index into getPolls(). The initial -1 makes get()
		// throw.
		Poll selectedPoll = dataProvider.getPolls().get(selectedItemPoll);
		setActualPoll(selectedPoll);
	}	
	
	public void changeActualPollResult(){
		
		// This picks from the same list that getView and getCount use for the current filter, so
		// the index matches the tapped row. actualUserView must be set before calling, or the
		// switch throws.
		switch(actualUserView){
			case ALL:
				dataProvider.setActualPollResult(dataProvider.getActualPoll().getPollsResults().get(selectedItemPollResult));
				break;
			case PENDING:
				dataProvider.setActualPollResult(dataProvider.getActualPoll().getPollResultsNoCompleted().get(selectedItemPollResult));
				break;
			case APPLIED:
				dataProvider.setActualPollResult(dataProvider.getActualPoll().getPollResultsCompleted().get(selectedItemPollResult));
				break;
		}
	}
	public boolean canChangeActualView(){
		// Requires an actual poll result to be set. Only a result that isn't completed allows the
		// view change.
		return !(dataProvider.getActualPollResult().isCompleted()) ;
	}
	public int getSelectedPollResultIndex(){
		return selectedItemPollResult;
	}
	public int getSelectedPollIndex(){
		return selectedItemPoll;
	}
	public void update(){
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// With no filter set, which is the state after construction, the list shows no rows.
		int count = 0;
		if(actualUserView!=null){
			
			switch(actualUserView){
				case LIST_HOME:
					count = dataProvider.getPolls().size();
					break;
				case ALL:
					count = dataProvider.getActualPoll().getPollsResults().size();
					break;
				case PENDING:	
					count = dataProvider.getActualPoll().getPollResultsNoCompleted().size();
					break;
				case APPLIED:	
					count = dataProvider.getActualPoll().getPollResultsCompleted().size();
					break;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// In a result list the row holds a poll result; getView reads its rows from here.
		if(actualUserView!=null){
			switch(actualUserView){
				case ALL:
					return dataProvider.getActualPoll().getPollsResults().get(position);
				case PENDING:
					return dataProvider.getActualPoll().getPollResultsNoCompleted().get(position);
				case APPLIED:
					return dataProvider.getActualPoll().getPollResultsCompleted().get(position);
			}
		}
		return dataProvider.getPolls().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored. This way a recycled row
		// from the other layout never shows up.
		boolean actualViewEqualListHome = (actualUserView == PollFilter.LIST_HOME); 
		View vi= inflater.inflate(
				(actualViewEqualListHome) ? 
						R.layout.polls_all_list_rows_layout:
							R.layout.polls_list_rows_layout, null);
		
		if(actualViewEqualListHome){
			Poll currentPoll = dataProvider.getPolls().get(position);
			TextView applied = (TextView)vi.findViewById(R.id.txtPollAllCountAppliedListRow);
			TextView pending = (TextView)vi.findViewById(R.id.txtPollAllCountPendingListRow);
			//TODO : Hacer que el fomato de fecha sea con el idioma del telefono... 
			TextView modifiedValue = (TextView)vi.findViewById(R.id.txtDatePollRowAll); 
			TextView description = (TextView)vi.findViewById(R.id.txtPollNameRow);
			// The count is turned into a String first, because setText(int) would take the number
			// as a resource id.
			applied.setText(""+ dataProvider.getPollAppliedCount(currentPoll));
			pending.setText(""+dataProvider.getPollPendingCount(currentPoll));
			modifiedValue.setText("Actualizado: "+ " " + currentPoll.getModifiedFormatted());
			description.setText(currentPoll.getDescription());	
		}
		else{			
			//Determinar cual lista se desea  (Estamos  en el View 1 anterior completados o no)
			PollResult currentPollResult = (PollResult) getItem(position);
			TextView idPoll = (TextView)vi.findViewById(R.id.txtIdPollRow);
			TextView userName = (TextView)vi.findViewById(R.id.txtPollResultNameRow); 
			TextView statusPoll = (TextView)vi.findViewById(R.id.txtStatusPollRow);
			ImageView imgPollCompleted = (ImageView)vi.findViewById(R.id.imgStatusPollRow);
			TextView modifiedValue = (TextView)vi.findViewById(R.id.txtDatePollRow); 
			
			modifiedValue.setText("Actualizado: "+ " " + currentPollResult.getModifiedFormatted());
			userName.setText(getActualPoll().getDescription());
			// The id is turned into a String so it isn't taken as a resource id.
			idPoll.setText(""+currentPollResult.getId());
			imgPollCompleted.setImageResource((currentPollResult.isCompleted())? R.drawable.applied_list:R.drawable.pending_list);
			// pending results get an extra arrow view
			if(!currentPollResult.isCompleted()){
				
				ViewStub stub = (ViewStub)vi.findViewById(R.id.stubImgArrow);
				//add to the layout...
				stub.inflate();
			}
			
			statusPoll.setText((currentPollResult.isCompleted())? "Aplicada":"Pendiente");
		
		}
		return vi;
	}
	
	
	/**
	 * Method used to apply filter change on the polllist that we have
	 * when the search view is in use.
	 * @param pattern value to use to create the filter 
	 */
	public void changePollViewByPattern(String pattern){		
		// The provider applies the pattern to its own poll list. The refresh makes the adapter
		// read the filtered result.
		dataProvider.getPollByPattern(pattern);
		update();
	}
	/**
	 * Method used to apply filter change on the PollResult list that we have
	 * when the search view is in use.
	 * @param pattern value to use to create the filter 
	 */
	public void changePollResultViewByPattern(String pattern){		
		// The current filter is passed so the pattern applies to the list that view shows.
		dataProvider.getPollResultByPattern(pattern, getActualUserView());
		update();
	}
		
	/**
	 * Method used to load more polls
	 */
	public synchronized void loadMorePoll(){
		//update the actual count
		actualCount = dataProvider.getPolls().size();
		//check if is already in progress...
		if(loadMorePolls==null){
			//check if we have more elements to show... 
			if(actualCount != dataProvider.getPollsQuantityFromDataSource()) {
				loadMorePolls = new LoadMorePolls();
				loadMorePolls.execute();
			}
		}		
	}
	/**
	 * Create a new Task in other Thread to load more polls
	 * 
	 */
	public class LoadMorePolls extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected synchronized Void doInBackground(Void... dataBack) {
			
			// Loads only if the poll count still equals the snapshot taken in loadMorePoll, so a
			// load that already happened is not repeated. The flag is cleared first so callers see
			// a load in progress.
			if(dataProvider.getPolls().size() == actualCount){
				canLoadMorePolls = false;
				dataProvider.getPollsBasedOnLimiter();
			}
			return null;
		}
		
		@Override
		protected synchronized void onPostExecute(Void param) {
			canLoadMorePolls = true;
			update();
			// Cleared last so that loadMorePoll can create a new task only after this one has
			// finished.
			loadMorePolls = null;
		}
	}
	
}
