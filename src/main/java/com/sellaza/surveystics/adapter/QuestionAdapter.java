/*
 * Turns a list of question records into list rows. Each bind reads the record's type code, shows
 * the widget for that code and hides the others, because a recycled row still carries the
 * visibility it had for its last question. Codes "2" and "3" show the five-star and ten-star bars,
 * "1" shows a radio group, "4" and "5" show a text box and a record button, and "6" shows a
 * multi-select spinner filled from the record's items. The record button toggles one recorder
 * shared by the adapter, and MediaRecorderReady rebuilds it before each start. The spinner
 * listener writes the chosen option ids into selectedList and the row's label.
 */
package com.sellaza.surveystics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sellaza.surveystics.R;
import com.sellaza.surveystics.others.MultiSelectionSpinner;
import com.sellaza.surveystics.pojo.QuestionPojo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Binds survey questions to rows, showing one input widget per question type and holding a single
 * recorder shared by every row. Each multi-select row keeps its own option ids.
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> {
    List<QuestionPojo> mlist ;
    Context act;
    ArrayList<String> spinnerList;
    ArrayList<String> spinnerListId;
    ArrayAdapter<String> spinnerAdapter;

    /**
     * Set just before each start to the same file path, so every recording from every row targets
     * that one file.
     */
    String AudioSavePathInDevice = null;
    String RandomAudioFileName = "ABCDEFGHIJKLMNOP";
    /**
     * One instance serves all rows. A new one is built on each start and released on stop or on a
     * failed start, because a released recorder cannot be used again.
     */
    public MediaRecorder mediaRecorder ;
    /**
     * True from a successful start until the next tap. The flag is shared, so a tap on any row's
     * record button while it is true stops the current recording.
     */
    boolean isRecording = false;
    /**
     * Holds the latest selection from whichever multi-select row changed last: comma-separated
     * option ids, or "Select" when nothing is chosen.
     */
    String selectedList = "";

    public QuestionAdapter(Context act, List<QuestionPojo> mlist) {
        this.act = act;
        this.mlist = mlist;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself. Parent is passed only so
        // the layout params from question_item apply.
        View view = LayoutInflater.from(act).inflate(R.layout.question_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        QuestionPojo sp = mlist.get(position);

        holder.question.setText(sp.getQuestion());
        holder.optionType.setText(sp.getType());

        Log.d("question",""+sp.getQuestion());

        // Type codes are compared as strings, so getType() must not return null. A code outside
        // "1" to "6" changes no visibility, and the row keeps whatever its previous bind left
        // showing.
        if(sp.getType().equals("2")){

            holder.fivestar.setVisibility(View.VISIBLE);
            holder.tenstar.setVisibility(View.GONE);
            holder.spinner.setVisibility(View.GONE);
            holder.radioGroup.setVisibility(View.GONE);
            holder.feedback.setVisibility(View.GONE);
            holder.record.setVisibility(View.GONE);
            holder.selectedItems.setVisibility(View.GONE);

        }else if(sp.getType().equals("3")){

            holder.radioGroup.setVisibility(View.GONE);
            holder.fivestar.setVisibility(View.GONE);
            holder.tenstar.setVisibility(View.VISIBLE);
            holder.spinner.setVisibility(View.GONE);
            holder.feedback.setVisibility(View.GONE);
            holder.record.setVisibility(View.GONE);
            holder.selectedItems.setVisibility(View.GONE);

        }else if(sp.getType().equals("1")){

            holder.radioGroup.setVisibility(View.VISIBLE);
            holder.fivestar.setVisibility(View.GONE);
            holder.tenstar.setVisibility(View.GONE);
            holder.spinner.setVisibility(View.GONE);
            holder.feedback.setVisibility(View.GONE);
            holder.record.setVisibility(View.GONE);
            holder.selectedItems.setVisibility(View.GONE);

        }else if(sp.getType().equals("4")||sp.getType().equals("5")){

            holder.feedback.setVisibility(View.VISIBLE);
            holder.record.setVisibility(View.VISIBLE);
            holder.radioGroup.setVisibility(View.GONE);
            holder.fivestar.setVisibility(View.GONE);
            holder.tenstar.setVisibility(View.GONE);
            holder.spinner.setVisibility(View.GONE);
            holder.selectedItems.setVisibility(View.GONE);

            // The listener is set again on every bind of a type 4 or 5 row and replaces the
            // earlier one. It captures holder only to colour and clear that row's button.
            holder.record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isRecording){
                        // The recorder must be stopped before release. After release the object is
                        // finished, which is why the start branch builds a new one.
                        mediaRecorder.stop();
                        mediaRecorder.release();
                        holder.record.clearColorFilter();
                        isRecording = false;
                    }else {
                        isRecording = true;

                        AudioSavePathInDevice = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                                "AudioRecording.3gp";

                        // The recorder must be configured before prepare, and prepare must run
                        // before start. If either throws, the button stays uncoloured, the
                        // recorder is freed and isRecording is cleared, so the next tap starts
                        // again.
                        MediaRecorderReady();

                        try {
                            mediaRecorder.prepare();
                            mediaRecorder.start();
                            holder.record.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            isRecording = false;
                            mediaRecorder.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                            isRecording = false;
                            mediaRecorder.release();
                        }
                    }

                }
            });
        }else if(sp.getType().equals("6")){

            holder.feedback.setVisibility(View.GONE);
            holder.record.setVisibility(View.GONE);
            holder.radioGroup.setVisibility(View.GONE);
            holder.fivestar.setVisibility(View.GONE);
            holder.tenstar.setVisibility(View.GONE);
            holder.spinner.setVisibility(View.VISIBLE);
            holder.selectedItems.setVisibility(View.VISIBLE);

            // getItems() must not be null here. An empty array skips the whole setup, so the
            // spinner gets no new items and no new listener on this bind.
            JSONArray optionArr = sp.getItems();

            int ln = optionArr.length();

            if(ln>0){

                // These final locals shadow the fields of the same name. Each listener captures
                // its own pair, so a spinner index maps to the ids of the row that set it.
                final ArrayList<String> spinnerList = new ArrayList<>();
                final ArrayList<String> spinnerListId = new ArrayList<>();
                for(int i=0;i<ln;i++){

                    // Each entry must be a JSON object, because optJSONObject returns null
                    // otherwise. optString returns "" for a missing key. Names and ids share index
                    // i, so spinner index k pairs with spinnerListId.get(k).
                    spinnerList.add(optionArr.optJSONObject(i).optString("optionEng"));
                    spinnerListId.add(optionArr.optJSONObject(i).optString("OptionId"));

                }

                holder.spinner.setItems(spinnerList);

                holder.spinner.setListener(new MultiSelectionSpinner.OnMultipleItemsSelectedListener() {
                    @Override
                    public void selectedIndices(List<Integer> indices) {
                        try{
                            // Example: ids "11", "12", "13" with indices [0, 2] give "11,13". The
                            // comma is only added after ids that are not last.
                            if(indices.size()>0){

                                int sz = indices.size();
                                // rebuild the comma-separated id list for the current selection
                                selectedList = "";
                                // The size check ends the loop at once if no ids were loaded. An
                                // index past the end of the list throws, and the catch below
                                // prints it, leaving selectedList holding the ids appended so far.
                                for (int i = 0;i<sz && spinnerListId.size()>0;i++) {

                                    if(i==sz-1){
                                        selectedList = selectedList+spinnerListId.get(indices.get(i));
                                    }else {
                                        selectedList = selectedList+spinnerListId.get(indices.get(i))+",";
                                    }
                                }

                                // With a selection, the ids go into the label but the label is
                                // then hidden. With no selection, the label shows "Select".
                                holder.selectedItems.setText(""+selectedList);
                                holder.selectedItems.setVisibility(View.GONE);
                            }else {
                                selectedList = "Select";
                                holder.selectedItems.setText(""+selectedList);
                                holder.selectedItems.setVisibility(View.VISIBLE);
                            }
                        }catch (Exception e){e.printStackTrace();}
                    }

                    // Only the indices are used to build ids, so the chosen names are ignored.
                    @Override
                    public void selectedStrings(List<String> strings) {

                    }
                });

            }

        }

    }

    @Override
    public int getItemCount() {
        // mlist is the caller's own list, kept by reference. After changing it, the caller must
        // call one of the adapter's notify methods so the rows refresh.
        return mlist.size();
    }


    /**
     * Looks up the row's widgets once per inflated view, so each bind reuses them. It is an inner
     * class so it can reach the adapter's fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView question;
        RatingBar fivestar;
        RatingBar tenstar;
        MultiSelectionSpinner spinner;
        RadioGroup radioGroup;
        EditText feedback;
        ImageButton record;
        TextView selectedItems;
        TextView optionType;

        public ViewHolder(View itemView) {

            super(itemView);

            try {
                question = itemView.findViewById(R.id.question);
                fivestar = itemView.findViewById(R.id.fiveStar);
                tenstar = itemView.findViewById(R.id.tenStar);
                spinner = itemView.findViewById(R.id.itemslist);
                radioGroup = itemView.findViewById(R.id.radiogroup);
                feedback =  itemView.findViewById(R.id.feedback);
                record =  itemView.findViewById(R.id.record);
                selectedItems = itemView.findViewById(R.id.selectedItems);
                optionType = itemView.findViewById(R.id.optionType);

                // Each new holder sets the adapter-level lists back to empty. The spinner
                // listeners read their own local lists instead.
                spinnerListId = new ArrayList<>();
                spinnerList = new ArrayList<>();


            }catch (Exception e){
                e.printStackTrace();
            }

        }


    }

    /**
     * The setters must run in this order: audio source, then output format, then encoder and
     * output file. MediaRecorder rejects other orders with IllegalStateException. Without the
     * microphone permission the audio source is refused; the recorder is then left unconfigured and
     * prepare fails.
     */
    public void MediaRecorderReady(){

        try{
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            mediaRecorder.setOutputFile(AudioSavePathInDevice);

        }catch (RuntimeException e){
            e.printStackTrace();
        }


    }

    /**
     * Reads the whole file into memory in 1 KB chunks. Only readNum bytes are written each time,
     * so a short last read adds no stale bytes. Example: a 2500-byte file reads 1024, then 1024,
     * then 452. Try-with-resources closes the stream, and a missing file throws
     * FileNotFoundException, which is an IOException.
     */
    public byte[] convertAudio(String path) throws IOException {
        try (FileInputStream fis = new FileInputStream(path)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            byte[] b = new byte[1024];

            int readNum;
            while ((readNum = fis.read(b)) != -1) {
                bos.write(b, 0, readNum);
            }
            return bos.toByteArray();
        }

    }

}
