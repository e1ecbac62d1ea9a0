package com.ali.painting.service;

parcelable Message;
