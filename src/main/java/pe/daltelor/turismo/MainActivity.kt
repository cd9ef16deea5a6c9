/*
 * Hosts the app as one Compose activity: it draws edge to edge and renders the navigation graph
 * inside the app theme, handing it this activity's view model.
 */
package pe.daltelor.turismo

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import pe.daltelor.turismo.ui.navigation.AppNavigation
import pe.daltelor.turismo.ui.theme.DescubreGrauTheme

class MainActivity : ComponentActivity() {

    /**
     * Obtained through viewModels(), so the same instance outlives configuration changes and is
     * handed again to AppNavigation after recreation.
     */
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            DescubreGrauTheme {
                AppNavigation(viewModel)
            }
        }
    }
}
