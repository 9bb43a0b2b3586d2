// Stand-in for the app's backend: Parse Server (the maker's Parse host) on the local PostgreSQL,
// mounted at /parse, plus a static folder at /img/images standing for imagehost.example and
// images-host.example. Holds no content: tests and runs make their own rows and image files.
// package.json pins router 2.2.0: with router 2.3.0 (what express 5.2.1 would take) /parse/batch fails.
const fs = require('fs');
process.env.PARSE_SERVER_LOGS_FOLDER = 'null'; // log to stdout only, no ./logs folder
const express = require('express');
const { ParseServer } = require('parse-server');

const port = parseInt(process.env.PORT || '1337', 10);
const imagesDir = process.env.IMAGES_DIR || '/tmp/statusforwhatsapp/images';
fs.mkdirSync(imagesDir, { recursive: true });

const parse = new ParseServer({
    databaseURI: 'postgres://statusforwhatsapp:statusforwhatsapp@localhost:5432/statusforwhatsapp',
    appId: 'statusforwhatsapp',
    clientKey: 'statusforwhatsapp-client',
    masterKey: 'statusforwhatsapp-master',
    masterKeyIps: ['127.0.0.1', '::1'],
    serverURL: 'http://localhost:' + port + '/parse',
    allowClientClassCreation: true
});

(async () => {
    await parse.start();
    const app = express();
    app.use('/parse', parse.app);
    app.use('/img/images', express.static(imagesDir));
    app.listen(port, () => console.log('parse on http://localhost:' + port + '/parse, images from ' + imagesDir));
    app.listen(80, () => console.log('images on port 80'));
})();
