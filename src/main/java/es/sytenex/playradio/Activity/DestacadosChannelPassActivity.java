/*
 * Shows no screen of its own: it reads an Item serialized as JSON from the launching intent and
 * turns it into a deeplink type plus URL. If the app's current activity is a MainActivity, it
 * brings that activity to the front and passes it the deeplink; otherwise it starts the splash
 * screen with the deeplink as extras. Every path, including parse failures and unknown content
 * types, ends with finish().
 */
package es.sytenex.playradio.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.RTVEAudioApp;

public class DestacadosChannelPassActivity extends AppCompatActivity {

    /**
     * The value is the Item as a JSON string, parsed with Gson in onCreate.
     */
    public final static String EXTRA_ITEM = "es.sytenex.playradio.destacados_channel_pass_activity.extra_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            if (this.getIntent()!=null){

                Gson gson = new Gson();

                String itemString = this.getIntent().getStringExtra(EXTRA_ITEM);

                if (itemString != null) {

                    // Malformed JSON throws here, and the catch below simply finishes.
                    Item item = gson.fromJson(itemString, Item.class);

                    this.manageData(item);

                } else {

                    this.finish();

                }
            }else{

                this.finish();

            }

        } catch (Exception e) {

            this.finish();

        }

    }

    private void manageData(Item item){

        try{

            // Items without an id or content type start nothing but still reach finish.
            if (item != null && item.getId()!=null && item.getContentType()!=null){

                //Extraemos la acción según el tipo de contenido

                int deeplinkType = -1;
                String deeplinkData = null;

                // Only the "video" and "programa" content types are mapped, and the item id is
                // appended to a fixed path per type. Any other type leaves -1 and null, so the
                // check below starts nothing.
                if ("video".equals(item.getContentType())){

                    deeplinkType = DeeplinkActivity.DEEPLINK_TYPE_VIDEO;
                    deeplinkData = "https://play.sytenex.es/v/" + item.getId();

                } else if ("programa".equals(item.getContentType())){

                    deeplinkType = DeeplinkActivity.DEEPLINK_TYPE_PROGRAM;
                    deeplinkData = "https://play.sytenex.es/pr/" + item.getId();

                }

                if (deeplinkData != null && -1 != deeplinkType) {

                    // The app object tracks the current activity. When that is MainActivity,
                    // SINGLE_TOP brings the running instance forward and the deeplink is handed to
                    // it directly instead of through intent extras.
                    if (this.getApplication()!=null && this.getApplication() instanceof RTVEAudioApp && ((RTVEAudioApp)this.getApplication()).getCurrentActivity() instanceof MainActivity) {

                        //Enlazamos con MainActivity
                        Intent intent = new Intent(this, MainActivity_.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        this.startActivity(intent);

                        ((MainActivity)((RTVEAudioApp)this.getApplication()).getCurrentActivity()).checkDeeplink(deeplinkData, deeplinkType);

                    } else {

                        //Levantamos la SplashActivity
                        SplashActivity_.intent(this).deeplinkData(deeplinkData).deeplinkType(deeplinkType).start();

                    }

                }

            }

            // Finishing on every path keeps this pass-through activity off the back stack.
            this.finish();

        }catch (Exception e){

            this.finish();

        }

    }
}
