package com.evveza.androidmatkaa;

import androidx.appcompat.app.AppCompatActivity;

// The app's home screen, opened after unlocking; it is not part of this code.
public class MainActivity extends AppCompatActivity {
}
